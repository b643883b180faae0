// Stand-in for the SQL Server JDBC driver: takes jdbc:sqlserver:// URLs and hands on to H2 in MSSQLServer mode, one in-memory database per databaseName.
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver
  implements Driver
{
  static
  {
    try
    {
      DriverManager.registerDriver(new SQLServerDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Connects to the in-memory H2 database named by the URL's databaseName (else "master"); the other
   * URL properties (encryption, trust store, ...) have no use there. User and password go to H2.
   */
  @Override
  public Connection connect(String url, Properties info)
    throws SQLException
  {
    if (!acceptsURL(url)) return null;
    String database = "master";
    for (String part : url.split(";"))
    {
      int eq = part.indexOf('=');
      if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase("databaseName"))
        database = part.substring(eq + 1).trim();
    }
    Connection c = DriverManager.getConnection("jdbc:h2:mem:" + database + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", info);
    try (Statement s = c.createStatement())
    {
      s.execute("CREATE ALIAS IF NOT EXISTS DB_NAME FOR '" + SQLServerDriver.class.getName() + ".dbName'");
    }
    return c;
  }

  /** SQL Server's db_name(): the name of the connection's current database. */
  public static String dbName(Connection c)
    throws SQLException
  {
    return c.getCatalog();
  }

  @Override
  public boolean acceptsURL(String url) { return url != null && url.startsWith("jdbc:sqlserver://"); }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }

  @Override
  public int getMajorVersion() { return 1; }

  @Override
  public int getMinorVersion() { return 0; }

  @Override
  public boolean jdbcCompliant() { return false; }

  @Override
  public Logger getParentLogger()
    throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
