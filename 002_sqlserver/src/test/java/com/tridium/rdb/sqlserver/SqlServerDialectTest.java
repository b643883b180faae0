/*
 * Tests the two SQL dialects of the SQL Server database. The current dialect comes from the
 * database's context, and its character types and date mapping follow the database's unicode and
 * version settings. The deprecated dialect builds type names, DDL and history queries. The last
 * test creates a history table on a real connection and runs the generated time-range and boundary
 * queries in both export modes. A helper compares the result rows after dropping the timestamp
 * column.
 */
package com.tridium.rdb.sqlserver;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.trans.BSqlType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.baja.history.BTrendFlags;
import javax.baja.rdb.BRdbmsExportMode;
import javax.baja.rdb.ddl.Constraint;
import javax.baja.status.BStatus;
import javax.baja.sys.*;

import org.junit.jupiter.api.Test;

class SqlServerDialectTest
{
  @Test
  void dialectAnswers()
  {
    BSqlServerDatabase db = new BSqlServerDatabase();
    // The dialect is obtained before any setting changes, yet its answers change afterward, so it
    // reads the database's settings on each call.
    RdbmsDialect d = (RdbmsDialect)db.getRdbmsContext();
    assertEquals("CHAR VARCHAR TEXT", d.getCharType() + " " + d.getVarCharType() + " " + d.getClobType());
    db.setUseUnicodeEncodingScheme(true);
    assertEquals("NCHAR NVARCHAR NTEXT", d.getCharType() + " " + d.getVarCharType() + " " + d.getClobType());
    assertEquals(Types.DATE, d.getJdbcTypeDate());
    assertEquals(Types.TIMESTAMP, d.getJdbcTypeTimestamp());
    db.setVersion(BSqlServerVersion.sqlServer2005);
    // Under the 2005 version, dates map to TIMESTAMP as well.
    assertEquals(Types.TIMESTAMP, d.getJdbcTypeDate());
    // An empty catalog drops the prefix from a column name, and a null catalog drops it from a
    // table name. Column names are double-quoted; table names are not.
    assertEquals("cat.T.\"C\" T.\"C\" cat.T T", d.getColumnIdentifier("cat", "T", "C") + " " + d.getColumnIdentifier("", "T", "C")
      + " " + d.getTableIdentifier("cat", "T") + " " + d.getTableIdentifier(null, "T"));
    assertEquals("DROP INDEX T.I", d.getDropIndex("T", "I"));
    assertEquals("ALTER TABLE T DROP CONSTRAINT PK_T", d.getDropConstraint("T", new Constraint("PK_T")));
  }

  @Test
  void deprecatedDialectSql()
  {
    BSqlServerDatabase db = new BSqlServerDatabase();
    BSqlServerDeprecatedDialect d = new BSqlServerDeprecatedDialect();
    // Before a database is set, strings map to VARCHAR(255).
    assertEquals("VARCHAR(255)", d.getSqlType(BString.TYPE, null));
    d.setDatabase(db);
    assertEquals("ALTER TABLE HIST ALTER COLUMN [VAL] NVARCHAR(50)", d.makeAlterColumnTypeSql("HIST", "VAL", BSqlType.nvarchar, 50));
    assertEquals("DROP INDEX I ON T", d.makeDropIndexSql("I", "T"));
    assertEquals("INT IDENTITY PRIMARY KEY", d.getPrimaryKeySql());
    Type[] types = { BString.TYPE, BInteger.TYPE, BLong.TYPE, BFloat.TYPE, BDouble.TYPE, BAbsTime.TYPE, BRelTime.TYPE,
      BBoolean.TYPE, BStatus.TYPE, BTrendFlags.TYPE, BSqlServerVersion.TYPE };
    StringBuilder sql = new StringBuilder();
    for (Type t : types) sql.append(d.getSqlType(t, null)).append(' ');
    // Absolute times map to DATETIME, relative times to BIGINT, and status and trend flags to INT.
    // The version enum maps to VARCHAR(255), the same as a string.
    assertEquals("VARCHAR(255) INT BIGINT REAL FLOAT DATETIME BIGINT BIT INT INT VARCHAR(255) ", sql.toString());
    db.setUseUnicodeEncodingScheme(true);
    // With unicode on, the varcharSize facet sets the length of an NVARCHAR, here 40.
    assertEquals("NVARCHAR(40)", d.getSqlType(BString.TYPE, BFacets.make("varcharSize", BInteger.make(40))));
  }

  @Test
  void tableLookupAndHistoryQueriesOnTheStandIn() throws Exception
  {
    BSqlServerDatabase db = new BSqlServerDatabase();
    db.setInstanceName("P002HIST");
    BSqlServerDeprecatedDialect d = new BSqlServerDeprecatedDialect();
    d.setDatabase(db);
    try (Connection c = db.getConnectionPool().getConnection("sa", ""))
    {
      // tableExists is checked on both sides of CREATE TABLE, on the same connection.
      assertFalse(d.tableExists(db, c, "P002_HIST"));
      c.createStatement().execute("CREATE TABLE P002_HIST (ID " + d.getPrimaryKeySql()
        + ", HISTORY_ID VARCHAR(20), TIMESTAMP DATETIME, VAL FLOAT)");
      assertTrue(d.tableExists(db, c, "P002_HIST"));
      // The table gets four rows: h1 at seconds 1, 2 and 4 with values 1, 2 and 4, and h2 at
      // second 3 with value 30. The from and to window covers all four rows.
      c.createStatement().execute("INSERT INTO P002_HIST (HISTORY_ID, TIMESTAMP, VAL) VALUES "
        + "('h1', '2026-01-01 00:00:01', 1), ('h1', '2026-01-01 00:00:02', 2), ('h2', '2026-01-01 00:00:03', 30), ('h1', '2026-01-01 00:00:04', 4)");
      Timestamp from = Timestamp.valueOf("2026-01-01 00:00:00"), to = Timestamp.valueOf("2026-01-02 00:00:00");

      // byHistoryId: the newest rows of the table, with the smallest id and the count of the rows returned
      assertEquals(List.of("30.0 3 2", "4.0 3 2"), rows(c, d.makeTimeQuerySql("VAL, TIMESTAMP", "P002_HIST", true, 2), from, to));
      // With a limit of 2, the newest rows are ids 3 and 4 (values 30 and 4). Passing false gives
      // one column fewer: only the count, 2, after the timestamp.
      assertEquals(List.of("30.0 2", "4.0 2"), rows(c, d.makeTimeQuerySql("VAL, TIMESTAMP", "P002_HIST", false, 2), from, to));
      // With true, the boundary query returns the first row after second 2, which is value 30 at
      // second 3.
      assertEquals(List.of("30.0"), rows(c, d.makeBoundaryRecordQuerySql("VAL, TIMESTAMP", "P002_HIST", true), Timestamp.valueOf("2026-01-01 00:00:02")));

      // byHistoryType: the rows of one history
      db.setExportMode(BRdbmsExportMode.byHistoryType);
      // In byHistoryType the history id comes first among the parameters. Only h1's three rows
      // come back, each carrying smallest id 1 and count 3.
      assertEquals(List.of("1.0 1 3", "2.0 1 3", "4.0 1 3"), rows(c, d.makeTimeQuerySql("VAL, TIMESTAMP", "P002_HIST", true, 10), "h1", from, to));
      // A limit of 2 keeps h1's two newest rows, values 2 and 4.
      assertEquals(List.of("2.0 2", "4.0 2"), rows(c, d.makeTimeQuerySql("VAL, TIMESTAMP", "P002_HIST", false, 2), "h1", from, to));
      // With false, the boundary query returns h1's last row before second 4, which is value 2 at
      // second 2.
      assertEquals(List.of("2.0"), rows(c, d.makeBoundaryRecordQuerySql("VAL, TIMESTAMP", "P002_HIST", false), "h1", Timestamp.valueOf("2026-01-01 00:00:04")));
    }
  }

  /** The rows of a query, each its columns but the second (the timestamp) joined by spaces, sorted. */
  static List<String> rows(Connection c, String sql, Object... params) throws Exception
  {
    List<String> rows = new ArrayList<>();
    try (PreparedStatement p = c.prepareStatement(sql))
    {
      for (int i = 0; i < params.length; i++) p.setObject(i + 1, params[i]);
      ResultSet r = p.executeQuery();
      while (r.next())
      {
        StringBuilder row = new StringBuilder(r.getString(1));
        // The loop starts at column 3 and so skips column 2, which keeps the timestamp's text
        // format out of the expected strings.
        for (int i = 3; i <= r.getMetaData().getColumnCount(); i++) row.append(' ').append(r.getString(i));
        rows.add(row.toString());
      }
    }
    // Sorting makes the comparison independent of the order in which the query returns rows.
    rows.sort(null);
    return rows;
  }
}
