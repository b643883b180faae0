// Stand-in for the station framework's object resolution descriptor (an ord), kept as its text.
package javax.baja.naming;

public final class BOrd
{
  public static BOrd make(String s) { return new BOrd(s); }

  private BOrd(String s) { this.s = s; }

  public String toString() { return s; }

  private final String s;
}
