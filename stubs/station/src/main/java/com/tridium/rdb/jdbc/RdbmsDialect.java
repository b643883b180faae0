// Stand-in for the station framework's SQL dialect of a relational database (the answers read here).
package com.tridium.rdb.jdbc;

import javax.baja.rdb.RdbmsContext;
import javax.baja.rdb.ddl.Constraint;

public interface RdbmsDialect
  extends RdbmsContext
{
  String getCharType();
  String getVarCharType();
  String getClobType();
  boolean supportsDateType();
  int getJdbcTypeDate();
  int getJdbcTypeTimestamp();
  String getColumnIdentifier(String catalogName, String tableName, String columnName);
  String getTableIdentifier(String catalogName, String tableName);
  String getDropIndex(String tableName, String indexName);
  String getDropConstraint(String tableName, Constraint c);
}
