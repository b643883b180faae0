// Stand-in for the station framework's system access: types, the licence manager and the station home folder.
package javax.baja.sys;

import java.io.File;

import javax.baja.license.LicenseManager;

public final class Sys
{
  public static Type loadType(Class<?> cls) { return new Type(cls); }

  public static LicenseManager getLicenseManager() { return LICENSE_MANAGER; }

  /** The station home folder: the system property station.home, else "station" in the temp folder. */
  public static File getStationHome()
  {
    return new File(System.getProperty("station.home", new File(System.getProperty("java.io.tmpdir"), "station").getPath()));
  }

  private static final LicenseManager LICENSE_MANAGER = new LicenseManager();

  private Sys() {}
}
