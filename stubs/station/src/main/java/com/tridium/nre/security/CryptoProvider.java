// Stand-in for the station's crypto provider: the key store type is the Java runtime's default.
package com.tridium.nre.security;

import java.security.KeyStore;

public final class CryptoProvider
{
  public String getDefaultKeyStoreType() { return KeyStore.getDefaultType(); }
}
