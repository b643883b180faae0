// Stand-in for the station framework's host, named by its host name or address.
package javax.baja.naming;

public final class BHost
{
  public static BHost getHost(String name) { return new BHost(name); }

  private BHost(String name) { this.name = name; }

  public String toString() { return name; }

  private final String name;
}
