// Stand-in for the station framework's password value.
package javax.baja.security;

import com.tridium.nre.security.SecretChars;

public final class BPassword
{
  public static final BPassword DEFAULT = make("");

  public static BPassword make(String value) { return new BPassword(value); }

  private BPassword(String value) { this.value = value; }

  public String getValue() { return value; }

  public SecretChars getSecretChars() { return new SecretChars(value.toCharArray()); }

  private final String value;
}
