// Stand-in for the station framework's host, named by its host name or address.
package javax.baja.naming;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHost
  extends BObject
{
  public static BHost getHost(String name) { return new BHost(name); }

  private BHost(String name) { this.name = name; }

  public String toString() { return name; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHost.class);

  private final String name;
}
