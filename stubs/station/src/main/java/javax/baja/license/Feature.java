// Stand-in for a licensed feature of the station; the stand-in licence manager licenses none, so check always refuses.
package javax.baja.license;

public final class Feature
{
  Feature(String name) { this.name = name; }

  public void check()
  {
    throw new SecurityException("Feature " + name + " is not licensed");
  }

  private final String name;
}
