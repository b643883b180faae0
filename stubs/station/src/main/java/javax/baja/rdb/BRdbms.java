// Stand-in for the station framework's relational database component: connection settings, status and licence-gated start.
package javax.baja.rdb;

import com.tridium.rdb.aes.AesSysKeyEncoder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.baja.license.Feature;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public abstract class BRdbms
  extends BComponent
{
  public static final Property hostAddress = newProperty(0, BOrd.make("ip:localhost"), null);
  public static final Property userName = newProperty(0, "", null);
  public static final Property password = newProperty(0, BPassword.DEFAULT, null);
  public static final Property useUnicodeEncodingScheme = newProperty(0, false, null);
  public static final Property useEncryptedConnection = newProperty(0, false, null);
  public static final Property timestampStorage = newProperty(0, BRdbmsTimestampStorage.localTimestamp, null);
  public static final Property exportMode = newProperty(0, BRdbmsExportMode.byHistoryId, null);

  public BOrd getHostAddress() { return (BOrd)get(hostAddress); }
  public void setHostAddress(BOrd v) { set(hostAddress, v, null); }
  public String getUserName() { return getString(userName); }
  public void setUserName(String v) { setString(userName, v, null); }
  public BPassword getPassword() { return (BPassword)get(password); }
  public void setPassword(BPassword v) { set(password, v, null); }
  public boolean getUseUnicodeEncodingScheme() { return getBoolean(useUnicodeEncodingScheme); }
  public void setUseUnicodeEncodingScheme(boolean v) { setBoolean(useUnicodeEncodingScheme, v, null); }
  public boolean getUseEncryptedConnection() { return getBoolean(useEncryptedConnection); }
  public void setUseEncryptedConnection(boolean v) { setBoolean(useEncryptedConnection, v, null); }
  public BRdbmsTimestampStorage getTimestampStorage() { return (BRdbmsTimestampStorage)get(timestampStorage); }
  public BRdbmsExportMode getExportMode() { return (BRdbmsExportMode)get(exportMode); }
  public void setExportMode(BRdbmsExportMode v) { set(exportMode, v, null); }

  /** The host name of the host address ("ip:" ord). */
  public String getHostname()
  {
    String s = getHostAddress().toString();
    return s.startsWith("ip:") ? s.substring(3) : s;
  }

  public abstract Feature getLicenseFeature();

  public abstract Connection getConnection(String userName, BPassword password)
    throws SQLException;

  public abstract RdbmsContext getRdbmsContext();

  /** At start the licence feature is checked: refused, the database is in fatal fault and not started further. */
  public void started()
  {
    try
    {
      getLicenseFeature().check();
    }
    catch (SecurityException e)
    {
      fatalFault = true;
      setFaultCause(e.getMessage());
      updateStatus();
      getLogger().severe(toPathString() + ": " + e.getMessage());
      return;
    }
    rdbmsStarted();
  }

  /** Called once the database has started. */
  public void rdbmsStarted() {}

  public BStatus getStatus() { return status; }
  public void setStatus(BStatus v) { status = v; }
  public String getFaultCause() { return faultCause; }
  public void setFaultCause(String v) { faultCause = v; }
  public boolean isFatalFault() { return fatalFault; }

  /** The status is in fault while a fatal fault or a fault cause stands. */
  public void updateStatus()
  {
    setStatus(BStatus.makeFault(getStatus(), fatalFault || !faultCause.isEmpty()));
  }

  public Logger getLogger() { return Logger.getLogger("rdb"); }

  public AesSysKeyEncoder getEncoder() { return encoder; }

  private volatile BStatus status = BStatus.ok;
  private volatile String faultCause = "";
  private volatile boolean fatalFault;
  private final AesSysKeyEncoder encoder = new AesSysKeyEncoder();
}
