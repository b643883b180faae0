// Stand-in for the station framework's boolean value type (only its type is used here).
package javax.baja.sys;

public final class BBoolean
  extends BObject
{
  private BBoolean() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoolean.class);
}
