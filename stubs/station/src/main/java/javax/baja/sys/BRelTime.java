// Stand-in for the station framework's relative time value type (only its type is used here).
package javax.baja.sys;

public final class BRelTime
  extends BObject
{
  private BRelTime() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelTime.class);
}
