// Stand-in for the station framework's older dialect of a relational database used by the history export.
package com.tridium.rdb;

import com.tridium.rdb.jdbc.trans.BSqlType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import javax.baja.rdb.BRdbms;
import javax.baja.sys.BFacets;
import javax.baja.sys.Type;

public abstract class BRdbmsDeprecatedDialect
{
  /** Facet giving the size of a string column. */
  public static final String VARCHAR_SIZE = "varcharSize";
  public static final int DEFAULT_VARCHAR_SIZE = 255;

  /** The database the dialect serves. */
  public void setDatabase(BRdbms database) { this.database = database; }

  public abstract boolean tableExists(BRdbms db, Connection conn, String name) throws SQLException;
  public abstract String makeDropIndexSql(String indexName, String tableName);
  public abstract String getSqlType(Type type, BFacets facets);
  public abstract long getTimestampAccuracy();
  public abstract String getPrimaryKeySql();
  public abstract int getMaxTableName();
  public abstract int getMaxIndexName();
  public abstract int getMaxColumnName();
  public abstract int getMaxSequenceName();
  public abstract boolean hasSequences();
  public abstract boolean allowsUnicode();
  public abstract String makeTimeQuerySql(String columns, String tableName, boolean descendingOrder, int rowLimit);
  public abstract String makeBoundaryRecordQuerySql(String columns, String tableName, boolean newestOrOldest);

  /** The SQL name of a sized column type. */
  protected String getDataType(BSqlType type) { return type.getTag().toUpperCase(Locale.ROOT); }

  protected int getVarcharSize(BFacets facets)
  {
    return facets == null ? DEFAULT_VARCHAR_SIZE : facets.geti(VARCHAR_SIZE, DEFAULT_VARCHAR_SIZE);
  }

  protected String makeColumnName(String name) { return name; }

  protected BRdbms database;
}
