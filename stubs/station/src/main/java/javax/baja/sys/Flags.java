// Stand-in for the station framework's slot flag bits.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 0x01;
  public static final int HIDDEN = 0x04;

  private Flags() {}
}
