// Stand-in for the station framework's absolute time value type (only its type is used here).
package javax.baja.sys;

public final class BAbsTime
  extends BObject
{
  private BAbsTime() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTime.class);
}
