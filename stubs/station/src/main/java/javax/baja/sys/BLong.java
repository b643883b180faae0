// Stand-in for the station framework's long integer value type (only its type is used here).
package javax.baja.sys;

public final class BLong
  extends BObject
{
  private BLong() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLong.class);
}
