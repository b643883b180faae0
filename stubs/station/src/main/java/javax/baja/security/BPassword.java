// Stand-in for the station framework's password value.
package javax.baja.security;

import com.tridium.nre.security.SecretChars;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPassword
  extends BObject
{
  public static final BPassword DEFAULT = make("");

  public static BPassword make(String value) { return new BPassword(value); }

  private BPassword(String value) { this.value = value; }

  public String getValue() { return value; }

  public SecretChars getSecretChars() { return new SecretChars(value.toCharArray()); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPassword.class);

  private final String value;
}
