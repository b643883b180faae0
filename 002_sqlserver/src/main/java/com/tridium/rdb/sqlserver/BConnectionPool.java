package com.tridium.rdb.sqlserver;

import com.tridium.rdb.BAbstractConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * BConnectionPool provides a Database connection pool
 * implementation for the MS SQL Server driver.
 */
@NiagaraType
public class BConnectionPool 
  extends BAbstractConnectionPool
{
  /** Update connection statistics. */
  @Override
  public void doUpdateConnectionStats()
  {
    if (ds != null)
    {
      setNumActive(ds.getNumActive());
      if (getNumActive() > getPeakNumActive())
      {
        setPeakNumActive(getNumActive());
      }
      setNumIdle(ds.getNumIdle());
    }
  }

  /** Get a database connection. */
  @Override
  protected Connection obtainConnection(String userName, String password)
      throws SQLException
  {
    BSqlServerDatabase db = (BSqlServerDatabase)getParent();
    String url = makeUrl(db);
    
    if (ds == null)
    {
      // First time a connection is being requested
      Logger.getLogger("rdb").fine("initializing connection pool for "+redact(url));
      ds = makeDataSource(url, userName, password);
    }
    else
    {
      // We may need to make a new DS if things have changed
      boolean same = true;
      same = same && ds.getUrl().equals(url);
      same = same && ds.getUsername().equals(userName);
      same = same && ds.getPassword().equals(password);
      if (!same)
      {
        Logger.getLogger("rdb").fine("re-initializing connection pool for "+redact(url));
        ds.close();
        ds = makeDataSource(url, userName, password);
      }
    }

    return ds.getConnection();
  }
  
  private BasicDataSource makeDataSource(String url, String userName, String password)
  {
    BasicDataSource ds = new BasicDataSource();
    ds.setDriverClassName(MSSQL_DRIVER);
    ds.setUrl(url);
    ds.setUsername(userName);
    ds.setPassword(password);
    ds.setMaxTotal(getMaxActive());
    ds.setMaxIdle(getMaxIdle());
    ds.setMaxWaitMillis(getMaxWait());
    return ds;
  }

  ////////////////////////////////////////////////////////////////
  // Private Methods
  ////////////////////////////////////////////////////////////////

  private String makeUrl(BSqlServerDatabase db)
  {
    BSqlServerConnector connector = db.getConnector();
    if (connector == null)
    {
      connector = BSqlServerConnector.mssql;
      db.setConnector(connector);
    }
    
    StringBuilder url = new StringBuilder();
    url.append(MSSQL_BASE_URL);

    url.append("//").append(db.getHostname());
    if (db.getPort() != 0) 
    {
      url.append(':').append(db.getPort());
    }
    
    // instanceName/setting "databaseName" in URL 
    String instanceName = db.getInstanceName();
    if (!instanceName.isEmpty()) 
    {
      url.append(";databaseName=").append(instanceName);
    }

    // Add any extraConnectionProperties
    String extra = db.getExtraConnectionProperties();
    if (!extra.isEmpty()) 
    {
      url.append(';');

      StringJoiner joiner = new StringJoiner(";");
      String[] parameters = extra.split(";");
      for (String param : parameters) 
      {
        param = param.trim();

        if (param.regionMatches(true, 0, USE_BULK_COPY_FOR_BATCH_INSERT_PARAM, 0, USE_BULK_COPY_FOR_BATCH_INSERT_PARAM.length())) {
          String cleanParam = WHITESPACE_PATTERN.matcher(param)
            .replaceAll("");

          Matcher matcher = BULK_COPY_TRUE_PATTERN.matcher(cleanParam);

          // If it's set to true, we will block the param and replace it with a false.
          // Bulk copy isn't supported yet.
          if (matcher.matches()) {
            String replacedParam = matcher.replaceAll(USE_BULK_COPY_FOR_BATCH_INSERT_PARAM + "=false");
            joiner.add(replacedParam);

            // Only warn while the pool has not been created yet.
            if (ds == null && log.isLoggable(Level.WARNING)) {
              log.warning("Ignoring the 'useBulkCopyForBatchInsert=true' parameter in the Extra Connection Properties of"
                + db.toPathString() + ". Currently, this setting cannot be used.");
            }

          } else {
            joiner.add(cleanParam);
          }
        } else {
          joiner.add(param);
        }
      }

      url.append(joiner);
    }

    // Encrypted connections
    if (db.getUseEncryptedConnection()) 
    {
      url.append(";encrypt=true;trustServerCertificate=");
      if (db.getSqlServerCert().isEmpty())
      {
        // Self-signed - default
        url.append("true");
      }
      else
      {
        url.append("false");
        // override local certs store
        url.append(";trustStore=" + db.getTrustStorePath());
        // this is the password that we're using internally to populate the cert store
        url.append(";trustStorePassword=" + db.getTrustStorePassword().asString(false));
        url.append(";trustStoreType=" + db.getTrustStoreType());
        // The hostname in the certificate must match; the common name of the cert is used.
        url.append(";hostNameInCertificate=" + sanitize(db.getCertificateHostName()));
      }
    }
    
    // set flag for sending string parameters as unicode, if needed
    String urlText = url.toString();
    if (db.getUseUnicodeEncodingScheme() || urlText.toLowerCase().contains("sendstringparametersasunicode")) 
    {
      // Do nothing
    }
    else 
    {
      url.append(";sendStringParametersAsUnicode=false");
      urlText = url.toString();
    }
    
    return urlText;
  }

  //handles escaped characters from invalid (certificateHostName) properties passed into hostNameInCertificate property
  private static String sanitize(String property)
  {
    property = property.replaceAll("}", "}}");
    return '{' + property + '}';
  }

  // masks password values so the URL can be logged
  private static String redact(String url)
  {
    return PASSWORD_VALUE_PATTERN.matcher(url).replaceAll("$1****");
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConnectionPool.class);

  //////////////////////////////////////////////////////////////  
  // Attributes
  //////////////////////////////////////////////////////////////
  
  private static final String MSSQL_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";                                                              
  private static final String MSSQL_BASE_URL = "jdbc:sqlserver:"; 
  private BasicDataSource ds;

  private static final String USE_BULK_COPY_FOR_BATCH_INSERT_PARAM = "useBulkCopyForBatchInsert";
  private static final Logger log = Logger.getLogger("rdb");
  private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
  /**
   * Regex pattern of the useBulkCopyForBatchInsert parameter that only accepts value of true
   */
  private static final Pattern BULK_COPY_TRUE_PATTERN = Pattern.compile("(?i)" + USE_BULK_COPY_FOR_BATCH_INSERT_PARAM + "=true");
  private static final Pattern PASSWORD_VALUE_PATTERN = Pattern.compile("(?i)(password=)[^;]*");

}
