// Stand-in for the station framework's string value.
package javax.baja.sys;

public final class BString
  extends BObject
{
  public static BString make(String s) { return new BString(s); }

  private BString(String s) { this.s = s; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BString.class);

  private final String s;
}
