// Stand-in for the station framework's connection pool component: pool settings and connection statistics.
package com.tridium.rdb;

import java.sql.Connection;
import java.sql.SQLException;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public abstract class BAbstractConnectionPool
  extends BComponent
{
  public static final Property maxActive = newProperty(0, 10, null);
  public static final Property maxIdle = newProperty(0, 10, null);
  public static final Property maxWait = newProperty(0, 10000, null);

  public int getMaxActive() { return getInt(maxActive); }
  public int getMaxIdle() { return getInt(maxIdle); }
  /** Milliseconds to wait for a free connection. */
  public int getMaxWait() { return getInt(maxWait); }

  /** A connection from the pool; the statistics are updated after. */
  public Connection getConnection(String userName, String password)
    throws SQLException
  {
    Connection c = obtainConnection(userName, password);
    doUpdateConnectionStats();
    return c;
  }

  protected abstract Connection obtainConnection(String userName, String password)
    throws SQLException;

  public abstract void doUpdateConnectionStats();

  public int getNumActive() { return numActive; }
  public void setNumActive(int v) { numActive = v; }
  public int getPeakNumActive() { return peakNumActive; }
  public void setPeakNumActive(int v) { peakNumActive = v; }
  public int getNumIdle() { return numIdle; }
  public void setNumIdle(int v) { numIdle = v; }

  private volatile int numActive;
  private volatile int peakNumActive;
  private volatile int numIdle;
}
