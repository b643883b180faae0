// Stand-in for the station framework's double value type (only its type is used here).
package javax.baja.sys;

public final class BDouble
  extends BObject
{
  private BDouble() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDouble.class);
}
