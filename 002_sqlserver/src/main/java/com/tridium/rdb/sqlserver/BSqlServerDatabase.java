package com.tridium.rdb.sqlserver;

import com.tridium.nre.security.SecretChars;
import com.tridium.nre.security.SecurityInitializer;
import com.tridium.rdb.aes.AesSysKeyEncoder;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.sqlserver.history.BSqlServerHistoryDeviceExt;

import java.io.File;
import java.io.FileOutputStream;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;

import javax.baja.license.Feature;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsTimestampStorage;
import javax.baja.rdb.RdbmsContext;
import javax.baja.rdb.ddl.Constraint;
import javax.baja.security.BPassword;
import javax.baja.security.crypto.CertManagerFactory;
import javax.baja.status.BStatus;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

/**
 * BSqlServerDatabase is a BRdbms that supports
 * Microsoft SQL Server services.
 */
@NiagaraType
@NiagaraProperties(
  {
    @NiagaraProperty(
      name = "instanceName",
      type = "String",
      defaultValue = ""
    ),
    @NiagaraProperty(
      name = "port",
      type = "int",
      defaultValue = "1433"
    ),
    @NiagaraProperty(
      name = "histories",
      type = "BSqlServerHistoryDeviceExt",
      defaultValue = "new BSqlServerHistoryDeviceExt()"
    ),
    @NiagaraProperty(
      name = "connectionPool",
      type = "BConnectionPool",
      defaultValue = "new BConnectionPool()",
      flags = Flags.HIDDEN
    ),
    @NiagaraProperty(
      name = "extraConnectionProperties",
      type = "String",
      defaultValue = ""
    ),
    @NiagaraProperty(
      name = "version",
      type = "BSqlServerVersion",
      defaultValue = "BSqlServerVersion.sqlServer2008",
      flags = 268435456
    ),
    @NiagaraProperty(
      name = "connector",
      type = "BSqlServerConnector",
      defaultValue = "BSqlServerConnector.jtds"
    ),
    @NiagaraProperty(
      name = "sqlServerCert",
      type = "String",
      defaultValue = "",
      flags = Flags.HIDDEN,
      facets = {
        @Facet("BFacets.make(BFacets.FIELD_EDITOR, BString.make(\"workbench:UserTrustCertificateAliasFE\"))"),
        @Facet("BFacets.make(BFacets.UX_FIELD_EDITOR, BString.make(\"webEditors:CertificateAliasEditor\"))"),
        @Facet("BFacets.make(\"storeId\", BString.make(\"USER_TRUST_STORE\"))"),
        @Facet("BFacets.make(\"purposeId\", BString.make(\"\"))")
      }
    )
  }
)
/*
 * The sqlServerCert alias selects a trusted certificate used for encrypted connections.
 * When it is empty, the server certificate is trusted as self-signed.
 */
public class BSqlServerDatabase 
  extends BRdbms
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "instanceName"

  /**
   * Slot for the {@code instanceName} property.
   * @see #getInstanceName
   * @see #setInstanceName
   */
  public static final Property instanceName = newProperty(0, "", null);

  /**
   * Get the {@code instanceName} property.
   * @see #instanceName
   */
  public String getInstanceName() { return getString(instanceName); }

  /**
   * Set the {@code instanceName} property.
   * @see #instanceName
   */
  public void setInstanceName(String v) { setString(instanceName, v, null); }

  //endregion Property "instanceName"

  //region Property "port"

  /**
   * Slot for the {@code port} property.
   * @see #getPort
   * @see #setPort
   */
  public static final Property port = newProperty(0, 1433, null);

  /**
   * Get the {@code port} property.
   * @see #port
   */
  public int getPort() { return getInt(port); }

  /**
   * Set the {@code port} property.
   * @see #port
   */
  public void setPort(int v) { setInt(port, v, null); }

  //endregion Property "port"

  //region Property "histories"

  /**
   * Slot for the {@code histories} property.
   * @see #getHistories
   * @see #setHistories
   */
  public static final Property histories = newProperty(0, new BSqlServerHistoryDeviceExt(), null);

  /**
   * Get the {@code histories} property.
   * @see #histories
   */
  public BSqlServerHistoryDeviceExt getHistories() { return (BSqlServerHistoryDeviceExt)get(histories); }

  /**
   * Set the {@code histories} property.
   * @see #histories
   */
  public void setHistories(BSqlServerHistoryDeviceExt v) { set(histories, v, null); }

  //endregion Property "histories"

  //region Property "connectionPool"

  /**
   * Slot for the {@code connectionPool} property.
   * @see #getConnectionPool
   * @see #setConnectionPool
   */
  public static final Property connectionPool = newProperty(Flags.HIDDEN, new BConnectionPool(), null);

  /**
   * Get the {@code connectionPool} property.
   * @see #connectionPool
   */
  public BConnectionPool getConnectionPool() { return (BConnectionPool)get(connectionPool); }

  /**
   * Set the {@code connectionPool} property.
   * @see #connectionPool
   */
  public void setConnectionPool(BConnectionPool v) { set(connectionPool, v, null); }

  //endregion Property "connectionPool"

  //region Property "extraConnectionProperties"

  /**
   * Slot for the {@code extraConnectionProperties} property.
   * @see #getExtraConnectionProperties
   * @see #setExtraConnectionProperties
   */
  public static final Property extraConnectionProperties = newProperty(0, "", null);

  /**
   * Get the {@code extraConnectionProperties} property.
   * @see #extraConnectionProperties
   */
  public String getExtraConnectionProperties() { return getString(extraConnectionProperties); }

  /**
   * Set the {@code extraConnectionProperties} property.
   * @see #extraConnectionProperties
   */
  public void setExtraConnectionProperties(String v) { setString(extraConnectionProperties, v, null); }

  //endregion Property "extraConnectionProperties"

  //region Property "version"

  /**
   * Slot for the {@code version} property.
   * @see #getVersion
   * @see #setVersion
   */
  public static final Property version = newProperty(268435456, BSqlServerVersion.sqlServer2008, null);

  /**
   * Get the {@code version} property.
   * @see #version
   */
  public BSqlServerVersion getVersion() { return (BSqlServerVersion)get(version); }

  /**
   * Set the {@code version} property.
   * @see #version
   */
  public void setVersion(BSqlServerVersion v) { set(version, v, null); }

  //endregion Property "version"

  //region Property "connector"

  /**
   * Slot for the {@code connector} property.
   * @see #getConnector
   * @see #setConnector
   */
  public static final Property connector = newProperty(0, BSqlServerConnector.jtds, null);

  /**
   * Get the {@code connector} property.
   * @see #connector
   */
  public BSqlServerConnector getConnector() { return (BSqlServerConnector)get(connector); }

  /**
   * Set the {@code connector} property.
   * @see #connector
   */
  public void setConnector(BSqlServerConnector v) { set(connector, v, null); }

  //endregion Property "connector"

  //region Property "sqlServerCert"

  /**
   * Slot for the {@code sqlServerCert} property.
   * @see #getSqlServerCert
   * @see #setSqlServerCert
   */
  public static final Property sqlServerCert = newProperty(Flags.HIDDEN, "", BFacets.make(BFacets.make(BFacets.make(BFacets.make("fieldEditor", BString.make("workbench:UserTrustCertificateAliasFE")), BFacets.make("uxFieldEditor", BString.make("webEditors:CertificateAliasEditor"))), BFacets.make("storeId", BString.make("USER_TRUST_STORE"))), BFacets.make("purposeId", BString.make(""))));

  /**
   * Get the {@code sqlServerCert} property.
   * @see #sqlServerCert
   */
  public String getSqlServerCert() { return getString(sqlServerCert); }

  /**
   * Set the {@code sqlServerCert} property.
   * @see #sqlServerCert
   */
  public void setSqlServerCert(String v) { setString(sqlServerCert, v, null); }

  //endregion Property "sqlServerCert"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSqlServerDatabase.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  //////////////////////////////////////////////////////////////  
  // Constructors
  //////////////////////////////////////////////////////////////
   
  /**
   * Default constructor for the BSqlServerDatabase.
   */
  public BSqlServerDatabase()
  {
  }

  /**
   * Make a database instance for the given host address and port.
   * 
   * @param host Host Address.
   * @param port Port number.
   */
  public BSqlServerDatabase(BOrd host, int port)
  {
    setHostAddress(host);
    setPort(port);
  }

  //////////////////////////////////////////////////////////////  
  // Access
  //////////////////////////////////////////////////////////////
   
  /**
   * Get the license feature for this module.
   */
  @Override
  public final Feature getLicenseFeature()
  {
    return Sys.getLicenseManager().getFeature("tridium", "rdbSqlServer");
  }

  /**
   * Get a database connection.
   */
  @Override
  public Connection getConnection(String userName, BPassword password)
      throws SQLException
  {
    // Do not attempt to connect to a database in fault.
    BStatus st = getStatus();
    if (st.isFault())
    {
      return null;
    }
    
    return getConnectionPool().getConnection(
      userName,
      AccessController.doPrivileged((PrivilegedAction<String>)password::getValue)
    );
  }
  
  @Override
  public void changed(Property prop, Context cx)
  {
    // check if component in RUNNING state
    if (prop.equals(sqlServerCert) && isRunning())
    {
      updateTrustStore(cx);
    }
  }

  @Override
  public void rdbmsStarted()
  {
    setFlags(connector, getFlags(connector) | Flags.READONLY | Flags.HIDDEN);
    setConnector(BSqlServerConnector.mssql);
    
    int flags = getFlags(sqlServerCert);
    flags &= ~Flags.HIDDEN;
    setFlags(sqlServerCert, flags);
    
    updateTrustStore(null);
  }
  
  private void updateTrustStore(Context cx)
  {
    // Initialize the jdbc trust store
    try
    {
      AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() -> 
      {
        if (!RDB_SQL_SERVER_DIR.exists())
        {
          RDB_SQL_SERVER_DIR.mkdirs();
        }
        return null;
      });

      KeyStore ks = KeyStore.getInstance(getTrustStoreType());
      File trustStoreFile = new File(RDB_SQL_SERVER_DIR, getTrustStoreName());
      AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() -> 
      {
        ks.load(null, TRUST_STORE_PASSWORD.get());
        trustStoreFile.deleteOnExit();
        return null;
      });

      X509Certificate cert = null;
      if (!"".equals(getSqlServerCert()))
      {
        // Retrieve our cert and throw an exception if we don't find it.
        cert = CertManagerFactory.getInstance().getUserTrustStore().getCertificate(getSqlServerCert());
        if (cert == null) 
        {
          throw new CertificateException(getLexicon().getText("rdbSqlServer.error.invalidCertificate", new Object[] { getSqlServerCert(), getDisplayName(cx) }));
        }
        // Initialize the certificate hostname for later hostNameInCertificate property in the connection URL
        certificateHostName = cert.getSubjectX500Principal().getName().split(",")[0].substring(3);
      }
      
      // we care only about adding non-null certificates to the trust store, deleting any existing entry does no harm.
      if (cert != null) 
      {
        ks.setCertificateEntry(getHandleOrd().toString(), cert);
      } 
      else if (ks.containsAlias(getHandleOrd().toString())) 
      {
        ks.deleteEntry(getHandleOrd().toString());
      }

      AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() -> 
      {
        try (FileOutputStream fos = new FileOutputStream(trustStoreFile))
        {
          ks.store(fos, TRUST_STORE_PASSWORD.get());
        }
        return null;
      });

      // clear out any erroneous faults in case the user previously set an unparsable alias for sqlServerCert property;
      // fatal faults are left alone
      if (!this.isFatalFault())
      {
        this.setStatus(BStatus.makeFault(getStatus(), false));
        this.setFaultCause("");
        updateStatus();
      }
    }
    catch (Exception e)
    {
      setStatus(BStatus.makeFault(getStatus(), true));
      String faultText = getLexicon().getText("rdbSqlServer.error.selfSignedConfigError", new Object[] { e.getLocalizedMessage() });
      setFaultCause(faultText);
      if (getLogger().isLoggable(Level.FINE)) 
      {
        getLogger().log(Level.SEVERE, faultText, e);
      } 
      else 
      {
        getLogger().log(Level.SEVERE, faultText);
      }
    }
  }

  SecretChars getTrustStorePassword()
  {
    return TRUST_STORE_PASSWORD;
  }

  String getTrustStoreName()
  {
    return trustStoreName + "." + getTrustStoreType();
  }

  String getTrustStorePath()
  {
    return new File(RDB_SQL_SERVER_DIR, getTrustStoreName()).getPath();
  }
  
  String getCertificateHostName()
  {
    return certificateHostName;
  }

  String getTrustStoreType()
  {
    return SecurityInitializer.getInstance().getCryptoProvider().getDefaultKeyStoreType();
  }

  //////////////////////////////////////////////////////////////  
  // Dialect Implementation
  //////////////////////////////////////////////////////////////
   
  /**
   * Get the SQL Server dialect.
   */
  @Override
  public RdbmsContext getRdbmsContext()
  {
    return DIALECT;
  }
  
  private final RdbmsDialect DIALECT = new RdbmsDialect()
  {
    public String getValidationQuery()
    {
      return "select 1;";
    }
    
    /**
     * Checkpoints are not issued on SQL Server; this does nothing.
     */
    public void issueCheckpoint(Connection conn)
      throws SQLException
    {
    }
      
    // Driver Capabilities

    public boolean supportsBatchInsert() { return false; }
    public boolean supportsBatchUpdate() { return true; }
    public boolean supportsBatchDelete() { return true; }
      
    // Id Generation
    
    public int getInsertionMode() { return 1; }
    public String getIdentityCreation() { return "IDENTITY"; }
    public String getIdentityLookup() { throw new UnsupportedOperationException(); }
    public String getSequenceName(String tableName) { throw new UnsupportedOperationException(); }
    public String getSequenceLookup(String sequenceName) { throw new UnsupportedOperationException(); }
      
    // Alter Column
    
    public String getAlterColumn() { return "ALTER COLUMN"; }
    public String getAlterColumnSuffix() { return null; }
    public boolean getAlterColumnSupportsNotNull() { return true; }
    
    // String Length Function Name
    
    public String getStringLengthFunctionName() { return "LEN"; }

    // Lengths
    
    public int getMaxTableName() { return 128; }
    public int getMaxIndexName() { return 128; }
    public int getMaxConstraintName() { return 128; }
    public int getMaxColumnName() { return 128; }
    public boolean allowsUnicodeNames() { return true; }
    
    // Naming
    
    public String getColumnIdentifier(String catalogName, String tableName, String columnName) 
    { 
      if (catalogName != null && catalogName.length() > 0)
        return catalogName+"."+tableName+".\""+columnName+"\""; 
      else
        return tableName+".\""+columnName+"\""; 
    }
    
    public String getTableIdentifier(String catalogName, String tableName) 
    {
      if (catalogName != null && catalogName.length() > 0)
        return catalogName+"."+tableName; 
      else
        return tableName; 
    }
    
    public String getDropIndex(String tableName, String indexName)
    {
      return "DROP INDEX "+tableName+"."+indexName;
    }
    
    public String getDropConstraint(String tableName, Constraint c)
    {
      return "ALTER TABLE "+tableName+" DROP CONSTRAINT "+c.getName();
    }
    
    // Primitive Types

    public String getIntType() { return "INTEGER"; }
    public String getLongType() { return "BIGINT"; }
    public String getFloatType() { return "REAL"; }
    public String getDoubleType() { return "DOUBLE PRECISION"; }
    
    public String getCharType() 
    {   
      return BSqlServerDatabase.this.getUseUnicodeEncodingScheme() ? "NCHAR" : "CHAR";
    }

    public String getVarCharType()
    { 
      return BSqlServerDatabase.this.getUseUnicodeEncodingScheme() ? "NVARCHAR" : "VARCHAR";

    }
    
    public String getUuidType() { return "UNIQUEIDENTIFIER"; }
    public String getDateType() { return "DATE"; }

    public String getBooleanType() { return "BIT"; }

    public String getTimestampType()
    {
      return "DATETIME";
    }

    public boolean supportsBooleanType()
    {
      return true;
    }

    public boolean supportsMillisecondTimestamp()
    {
      return false;
    }

    public boolean useUtcTimestamps()
    {
      return BSqlServerDatabase.this.getTimestampStorage().equals(BRdbmsTimestampStorage.utcTimestamp);
    }

    public boolean supportsDateType()
    {
      return BSqlServerDatabase.this.getVersion().getOrdinal() >= BSqlServerVersion.SQL_SERVER_2008;
    }

    public String getBlobType() { return "IMAGE"; }
    public boolean usesDefaultBlobTranslator() { return true; }
    public void setBlobValue(RdbmsPreparedStatement prep, int param, byte[] val) { throw new UnsupportedOperationException(); }

    public String getClobType() 
    { 
      return BSqlServerDatabase.this.getUseUnicodeEncodingScheme() ? "NTEXT" : "TEXT";
    }
    
    public boolean usesDefaultClobTranslator() { return true; }
    public void setClobValue(RdbmsPreparedStatement prep, int param, String val) { throw new UnsupportedOperationException(); }
    public AesSysKeyEncoder getSysEncoder() { return BSqlServerDatabase.this.getEncoder(); }
      
    // Policy Enforcement
    
    public String getOnDelete(int onDelete)
    {
      switch(onDelete)
      {
        case 0:
          return "NO ACTION";
        case 1:
          return "CASCADE";
        default:
          throw new IllegalStateException();
      }
    }
    
    // Other Behavior

    public boolean supportsDropColumn() { return true; }
    public boolean supportsRenameTable() { return false; }
    public boolean supportsClusteredIndex() { return true; }

    // JDBC Type Codes
    
    public int getJdbcTypeBlob() { return Types.BLOB; }
    public int getJdbcTypeBoolean() { return Types.BIT; }
    public int getJdbcTypeChar() { return Types.CHAR; }
    public int getJdbcTypeClob() { return Types.CLOB; }
    public int getJdbcTypeDouble() { return Types.DOUBLE; }
    public int getJdbcTypeFloat() { return Types.REAL; }
    public int getJdbcTypeInt() { return Types.INTEGER; }
    public int getJdbcTypeLong() { return Types.BIGINT; }
    public int getJdbcTypeTimestamp() { return Types.TIMESTAMP; }
    public int getJdbcTypeUuid() { return Types.CHAR; }
    public int getJdbcTypeVarchar() { return Types.VARCHAR; }
    public int getJdbcTypeDate() { return supportsDateType() ? Types.DATE : Types.TIMESTAMP; }
  };
  
  //////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////
  
  private String certificateHostName = "";
  private String trustStoreName = BUuid.make().toString();
  private static final File RDB_SQL_SERVER_DIR = new File(Sys.getStationHome(), "rdbSqlServer");
  private static final SecretChars TRUST_STORE_PASSWORD = BPassword.DEFAULT.getSecretChars();
  

}
