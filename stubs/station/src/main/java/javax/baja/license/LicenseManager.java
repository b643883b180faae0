// Stand-in for the station's licence manager: it grants no feature, every feature it hands out refuses its check.
package javax.baja.license;

public final class LicenseManager
{
  public Feature getFeature(String vendor, String name) { return new Feature(vendor + ":" + name); }
}
