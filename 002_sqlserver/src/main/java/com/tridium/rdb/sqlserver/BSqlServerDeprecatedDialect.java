package com.tridium.rdb.sqlserver;

import com.tridium.rdb.BRdbmsDeprecatedDialect;
import com.tridium.rdb.jdbc.trans.BSqlType;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.baja.history.BTrendFlags;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rdb.BRdbms;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Microsoft SQL Server RDBMS specific dialect.
 */
@NiagaraType(
  agent = @AgentOn( types = { "rdbSqlServer:SqlServerDatabase" } )
)
public class BSqlServerDeprecatedDialect extends BRdbmsDeprecatedDialect
{
  /**
   This method overrides the base class one. It looks up the current database name
   and uses it as the catalog when checking the metadata for the table.

   @param db specified RDBMS.
   @param conn {@link Connection} to use.
   @param name table name.
   @return true if table already exists and false otherwise.
   @throws SQLException if the sql exception occurs.
   */
  @Override
  public boolean tableExists(BRdbms db, Connection conn, String name) throws SQLException {
    // Stays null if the lookup below fails. Under JDBC, a null catalog means the catalog is not
    // used to narrow the table search.
    String catalog = null;
    try
    {
      try (Statement s = conn.createStatement())
      {
        // db_name() names the connection's current database. The metadata search below is then
        // limited to that catalog.
        ResultSet r = s.executeQuery("select db_name() as current_db");
        r.next();
        catalog =  r.getString("current_db");
      }
    }
    catch (SQLException e)
    {
     // fall back to a null catalog if the current database can't be determined
     e.printStackTrace();
      Logger.getLogger("rdb").severe("Unable to determine Sql Server catalog." );
    }
    // Only objects of type TABLE match, so a view with this name does not count as an existing
    // table.
    try (ResultSet r = conn.getMetaData().getTables(catalog, null, name, new String[] {"TABLE"}))
    {
      // True as soon as at least one matching row is returned.
      return r.next();
    }
  }
  
  /**
   * This method returns Alter column type SQL statement for SQL Server
   * 
   * @param tableName table name
   * @param columnName  column name which needs to alter.
   * @param datatype destination datatype.
   * @param size size of the column.
   * @return ALTER COLUMN SQL Statement 
   */
  public String makeAlterColumnTypeSql(String tableName, String columnName, BSqlType datatype, int size)
  {
    // The column name is wrapped in SQL Server brackets, and the table name goes in as given. For
    // example, table HIST, column VALUE and size 50 give "ALTER TABLE HIST ALTER COLUMN [VALUE]
    // X(50)", where X is whatever getDataType returns.
    return "ALTER TABLE "+tableName
           + " ALTER COLUMN [" + columnName+"] "
           + getDataType(datatype)+ "("+size+")";
  }
 
  /**
   *
   * This method returns the DROP INDEX statement for the index on the table
   *
   * @param indexName IndexName
   * @param tableName tablename
   * @return Index string
   */
  @Override
  public String makeDropIndexSql(String indexName, String tableName) {
    // SQL Server's DROP INDEX names the owning table with ON.
    return "DROP INDEX "+indexName+" ON " + tableName;
  }

  //////////////////////////////////////////////////////////////////
  // Type info
  //////////////////////////////////////////////////////////////////

  @Override
  public String getSqlType(Type type, BFacets facets) {
    // Computed once because both the BString branch and the fallback use it.
    int varcharSize = getVarcharSize(facets);

    if (type.equals(BString.TYPE)) return getStringType(varcharSize);
    if (type.equals(BInteger.TYPE)) return "INT"; // Is a 4 byte integer.
    if (type.equals(BLong.TYPE)) return "BIGINT"; // Is an 8 byte integer.
    if (type.equals(BFloat.TYPE)) return "REAL";
    if (type.equals(BDouble.TYPE)) return "FLOAT";
    if (type.equals(BAbsTime.TYPE)) return "DATETIME";
    // A BRelTime is stored as an integer column, not as a time type.
    if (type.equals(BRelTime.TYPE)) return "BIGINT";
    if (type.equals(BBoolean.TYPE)) return "BIT";
      // BStatus and BTrendFlags are stored as INT values.
      if (type.equals(BStatus.TYPE)) return "INT";
    if (type.equals(BTrendFlags.TYPE)) return "INT";
    // Any type not listed above falls back to a string column of the facet-derived size.
    return getStringType(varcharSize);
  }

  private String getStringType(int varcharSize)
  {
    // With no database attached yet, plain VARCHAR is used. With the unicode scheme enabled, a
    // size of 100 gives NVARCHAR(100).
    if((database != null) && (database.getUseUnicodeEncodingScheme())) {
      return "NVARCHAR("+varcharSize+")";
    }
    return "VARCHAR("+varcharSize+")";
  }

  //////////////////////////////////////////////////////////////////
  // Configuration
  //////////////////////////////////////////////////////////////////

  /**
   * @return the timestamp accuracy for SqlServer
   */
  @Override
  public long getTimestampAccuracy() 
  {
    return 10L;
  }

  /**
   * @return Primary key table value.
   */
  @Override
  public String getPrimaryKeySql()
  {
    // IDENTITY lets the server generate the key. The flag is fixed when the class loads, so
    // changing the property later has no effect.
    if(useBigintDataTypeForIdColumn) return "BIGINT IDENTITY PRIMARY KEY";

    return "INT IDENTITY PRIMARY KEY";
  }

  /**
   * Maximum length of a table name
   * @return for SqlServer 128.
   */
  @Override
  public int getMaxTableName() 
  {
    return 128;
  }

  /**
   * Maximum length of an index name
   *
   * @return for SqlServer 128.
   */
  @Override
  public int getMaxIndexName()
  {
    return 128;
  }

  /**
   * Maximum length of a column name
   *
   * @return for SqlServer 128.
   */
  @Override
  public int getMaxColumnName()
  {
    return 128;
  }

  /**
   * Maximum length of an sequence name
   *
   * @throws UnsupportedOperationException always, since SqlServer does not have sequences
   */
  @Override
  public int getMaxSequenceName()
  {
    // Callers should check hasSequences(), which is false here, before asking for this.
    throw new UnsupportedOperationException();
  }
  
  //////////////////////////////////////////////////////////////////
  // Features
  //////////////////////////////////////////////////////////////////

  /**
   * Does the SqlServer database have sequences
   *
   * @return false, SqlServer does not have sequences
   */
  @Override
  public boolean hasSequences()
  {
    return false;
  }

  /**
   * Does SqlServer allow unicode characters in character string columns.
   *
   * @return true
   */
  @Override
  public boolean allowsUnicode() 
  {
    return true;
  }

  //////////////////////////////////////////////////////////////////
  // Formatters
  //////////////////////////////////////////////////////////////////

  /**
   * Generate the SQL query to retrieve data (in either ascending or descending order), limiting the number of
   * records retrieved and returning the total number of rows (and, for descending order, the last row id)
   * as part of the result set
   *
   * @param columns the columns to return.
   * @param tableName the name of the table to query
   * @param descendingOrder true if the rows should be returned in descending order
   * @param rowLimit the maximum number of rows to return
   * @return the complete SQL query string
   */
  @Override
  public String makeTimeQuerySql(String columns, String tableName, boolean descendingOrder, int rowLimit)
  {
    String base;
    String timestamp = makeColumnName("TIMESTAMP");
    // switch on the export mode ordinal
    switch (database.getExportMode().getOrdinal())
    {
      case 0:
        base = SELECT_DESC_QUERY_BY_HISTORY_ID;
        if (!descendingOrder)
          base = SELECT_ASC_QUERY_BY_HISTORY_ID;
        // Arguments follow placeholder order: TOP count, columns, table, timestamp three times,
        // outer columns, outer ORDER BY. The descending template has one fewer placeholder, and
        // String.format ignores the extra trailing argument. The caller binds two parameters, the
        // start and end time. A rowLimit of 500 gives "TOP 500".
        return String.format(base, rowLimit, columns, tableName, timestamp, timestamp, timestamp, columns, timestamp);
      case 1:
        base = SELECT_DESC_QUERY_BY_HISTORY_TYPE;
        if (!descendingOrder)
          base = SELECT_ASC_QUERY_BY_HISTORY_TYPE;
        String historyId = makeColumnName("HISTORY_ID");
        // HISTORY_ID fills the first WHERE slot, so the caller binds three parameters: history id,
        // start time and end time.
        return String.format(base, rowLimit, columns, tableName, historyId, timestamp, timestamp, timestamp, columns, timestamp);
      default:
        throw new IllegalStateException("Unsupported RDB export mode");
    }
  }

  /**
   * Generate the SQL query to retrieve either the oldest or newest row
   *
   * @param columns the columns to return.
   * @param tableName the name of the table to query
   * @param newestOrOldest true for newest row, false for oldest row
   * @return the complete SQL query string
   */
  @Override
  public String makeBoundaryRecordQuerySql(String columns, String tableName, boolean newestOrOldest)
  {
    String base;
    String timestamp = makeColumnName("TIMESTAMP");
    // switch on the export mode ordinal
    switch (database.getExportMode().getOrdinal())
    {
      case 0:
        base = BOUNDARY_REC_QUERY_BY_HISTORY_ID;
        // For true, this returns the earliest row whose timestamp is after the bound value. For
        // false, it returns the latest row before it.
        return String.format(base, columns, tableName, timestamp, newestOrOldest ? ">" : "<", timestamp, newestOrOldest ? "ASC" : "DESC");
      case 1:
        base = BOUNDARY_REC_QUERY_BY_HISTORY_TYPE;
        String historyId = makeColumnName("HISTORY_ID");
        return String.format(base, columns, tableName, historyId, timestamp, newestOrOldest ? ">" : "<", timestamp, newestOrOldest ? "ASC" : "DESC");
      default:
        throw new IllegalStateException("Unsupported RDB export mode");
    }
  }

  /** Whether the ID column uses the BIGINT data type. **/
  private static boolean useBigintDataTypeForIdColumn;
  // The property is read inside doPrivileged, so the read works even when less privileged code
  // triggers class loading. Only the exact lowercase "true" enables BIGINT.
  static
  {
      String value = AccessController.doPrivileged(new PrivilegedAction<String>()
      {
         public String run()
         {
            return System.getProperty("niagara.rdb.useBigintDataTypeForIdColumn", "false");
         }
      });
      useBigintDataTypeForIdColumn = value.equals("true");
  }

  ////////////////////////////////////////////////////////////////
  // Constants
  ////////////////////////////////////////////////////////////////
  
  private static final String SELECT_DESC_QUERY_BY_HISTORY_ID = "WITH recs AS (SELECT TOP %s " +
                                                      "%s, " +
                                                      "ID " +
                                               "FROM %s " +
                                               "WHERE %s >= ? AND %s <= ? " +
                                               "ORDER BY %s DESC), " +
                                    "rStats AS (SELECT MIN(recs.ID) AS LST_ID_R0B, COUNT(*) AS RST_SZ_R0B FROM recs) " +
                               "SELECT %s, " +
                                      "LST_ID_R0B, RST_SZ_R0B " +
                               "from recs, rStats";

  // Even in the ascending variant, the inner query takes the TOP rows by descending timestamp, and
  // the outer ORDER BY then returns them oldest first. rStats has one row, so the cross join adds
  // the count to every row. In the descending variants, LST_ID_R0B is the smallest ID among the
  // returned rows.
  private static final String SELECT_ASC_QUERY_BY_HISTORY_ID = "WITH recs AS (SELECT TOP %s " +
                                                       "%s " +
                                                "FROM %s " +
                                                "WHERE %s >= ? AND %s <= ? " +
                                                "ORDER BY %s DESC), " +
                                    "rStats AS (SELECT COUNT(*) AS RST_SZ_R0B FROM recs) " +
                               "SELECT %s, " +
                                      "RST_SZ_R0B " +
                               "from recs, rStats " +
                               "ORDER BY %s ASC";

  private static final String SELECT_DESC_QUERY_BY_HISTORY_TYPE = "WITH recs AS (SELECT TOP %s " +
                                                          "%s, " +
                                                          "ID " +
                                                   "FROM %s " +
                                                   "WHERE %s = ? AND %s >= ? AND %s <= ? " +
                                                    "ORDER BY %s DESC), " +
                                         "rStats AS (SELECT MIN(recs.ID) AS LST_ID_R0B, COUNT(*) AS RST_SZ_R0B FROM recs) " +
                                    "SELECT %s, " +
                                           "LST_ID_R0B, RST_SZ_R0B " +
                                    "from recs, rStats";

  private static final String SELECT_ASC_QUERY_BY_HISTORY_TYPE = "WITH recs AS (SELECT TOP %s " +
                                                        "%s " +
                                                 "FROM %s " +
                                                 "WHERE %s = ? AND %s >= ? AND %s <= ? " +
                                                  "ORDER BY %s DESC), " +
                                       "rStats AS (SELECT COUNT(*) AS RST_SZ_R0B FROM recs) " +
                                  "SELECT %s, " +
                                         "RST_SZ_R0B " +
                                  "from recs, rStats " +
                                  "ORDER BY %s ASC";

  // Placeholders, in order: columns, table, timestamp column, comparison operator, order column,
  // direction.
  private static final String BOUNDARY_REC_QUERY_BY_HISTORY_ID = "SELECT TOP 1 %s FROM %s WHERE %s %s ? ORDER BY %s %s";

  // Has one extra leading HISTORY_ID = ? condition, so the caller binds the history id before the
  // timestamp.
  private static final String BOUNDARY_REC_QUERY_BY_HISTORY_TYPE = "SELECT TOP 1 %s FROM %s WHERE %s = ? AND %s %s ? ORDER BY %s %s";

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
 //region Type

  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BSqlServerDeprecatedDialect.class);

 //endregion Type
}
