/*
 * Checks the sqlServer ord scheme in both directions: query text to port, port to a new database,
 * and a session pickled to XML and back. It also checks the version enum lookups and the history
 * export type.
 */
package com.tridium.rdb.sqlserver;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.rdb.sqlserver.history.BSqlServerHistoryExport;

import javax.baja.naming.BHost;
import javax.baja.rdb.BRdbmsSession;
import javax.baja.xml.XElem;

import org.junit.jupiter.api.Test;

class BSqlServerSchemeTest
{
  static final BSqlServerScheme SCHEME = BSqlServerScheme.INSTANCE;

  @Test
  void parseNewDatabaseAndPickle()
  {
    // The query body is the port text, so 1500 parses to port 1500.
    SqlServerQuery q = (SqlServerQuery)SCHEME.parse("1500");
    assertEquals(1500, q.port);
    BSqlServerDatabase db = (BSqlServerDatabase)SCHEME.newDatabase(BHost.getHost("dbhost"), q);
    assertEquals("dbhost:1500", db.getHostname() + ":" + db.getPort());

    XElem pickle = new XElem("session");
    // The host and port survive pickling: the unpickled session's database again reports
    // dbhost:1500.
    SCHEME.pickle(BRdbmsSession.make(BHost.getHost("dbhost"), q, SCHEME), pickle);
    BSqlServerDatabase back = (BSqlServerDatabase)((BRdbmsSession)SCHEME.unpickle(pickle)).getDatabase();
    assertEquals("dbhost:1500", back.getHostname() + ":" + back.getPort());

    // An element with only a host attribute unpickles to a database with port 0.
    BSqlServerDatabase noPort = (BSqlServerDatabase)((BRdbmsSession)SCHEME.unpickle(new XElem("s").addAttr("host", "h"))).getDatabase();
    assertEquals(0, noPort.getPort());
  }

  @Test
  void versionEnumAndHistoryExportType()
  {
    // make accepts both the ordinal and the tag, and returns the shared instance; 1 gives
    // sqlServer2005.
    assertSame(BSqlServerVersion.sqlServer2005, BSqlServerVersion.make(1));
    assertSame(BSqlServerVersion.sqlServer2008, BSqlServerVersion.make("sqlServer2008"));
    // A new database's history folder reports the SQL Server history export type as its export
    // descriptor type.
    assertSame(BSqlServerHistoryExport.TYPE, new BSqlServerDatabase().getHistories().getExportDescriptorType());
  }
}
