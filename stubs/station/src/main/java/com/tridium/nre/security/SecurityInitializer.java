// Stand-in for the station's security initializer: gives the crypto provider.
package com.tridium.nre.security;

public final class SecurityInitializer
{
  public static SecurityInitializer getInstance() { return INSTANCE; }

  public CryptoProvider getCryptoProvider() { return provider; }

  private static final SecurityInitializer INSTANCE = new SecurityInitializer();
  private final CryptoProvider provider = new CryptoProvider();

  private SecurityInitializer() {}
}
