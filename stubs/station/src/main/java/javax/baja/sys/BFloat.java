// Stand-in for the station framework's float value type (only its type is used here).
package javax.baja.sys;

public final class BFloat
  extends BObject
{
  private BFloat() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFloat.class);
}
