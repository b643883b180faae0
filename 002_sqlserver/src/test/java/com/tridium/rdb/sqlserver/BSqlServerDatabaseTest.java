/*
 * Tests the SQL Server database component by reading its log. A handler on the rdb logger collects
 * each message, and a test finds the pool-initializing message for its own instance name to check
 * the JDBC URL that was built. Each test uses its own instance name, so messages from other tests
 * cannot match. The tests cover pooled connections and their statistics, URL options set by the
 * encryption and unicode settings, rebuilding the pool for new credentials, the licence fault, and
 * a trust store built from a certificate alias.
 */
package com.tridium.rdb.sqlserver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BSqlServerDatabaseTest
{
  static final Logger RDB = Logger.getLogger("rdb");
  /**
   * A copy-on-write list, so a message added while a test streams over the list does not break
   * that iteration.
   */
  static final List<String> LOG = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void captureLog()
  {
    // FINE lets messages down to that level reach the handler. Turning off parent handlers keeps
    // them out of the parent loggers' output.
    RDB.setLevel(Level.FINE);
    RDB.setUseParentHandlers(false);
    RDB.addHandler(new Handler()
    {
      public void publish(LogRecord r) { LOG.add(r.getMessage()); }
      public void flush() {}
      public void close() {}
    });
  }

  static String urlLogged(String instance)
  {
    // orElseThrow makes the test fail when no pool for that instance was initialized.
    return LOG.stream().filter(m -> m.startsWith("initializing") && m.contains("databaseName=" + instance)).findFirst().orElseThrow();
  }

  @Test
  void pooledConnectionsFromSettings() throws Exception
  {
    BSqlServerDatabase db = new BSqlServerDatabase(BOrd.make("ip:dbhost"), 1433);
    db.setInstanceName("P002POOL");
    // The properties are given with loose spacing and casing. The logged URL shows them trimmed,
    // with useBulkCopyForBatchInsert set to false, and exactly one warning about the ignored true
    // value.
    db.setExtraConnectionProperties("useBulkCopyForBatchInsert = TRUE; loginTimeout=5");
    BConnectionPool pool = db.getConnectionPool();
    try (Connection a = pool.getConnection("sa", ""); Connection b = pool.getConnection("sa", ""))
    {
      assertEquals(2, pool.getNumActive());
    }
    // The statistics are refreshed explicitly. Once both connections are closed they count as
    // idle, and the peak stays at 2.
    pool.doUpdateConnectionStats();
    assertEquals(0, pool.getNumActive());
    assertEquals(2, pool.getPeakNumActive());
    assertEquals(2, pool.getNumIdle());
    assertEquals("initializing connection pool for jdbc:sqlserver://dbhost:1433;databaseName=P002POOL;"
      + "useBulkCopyForBatchInsert=false;loginTimeout=5;sendStringParametersAsUnicode=false", urlLogged("P002POOL"));
    assertEquals(1, LOG.stream().filter(m -> m.startsWith("Ignoring the 'useBulkCopyForBatchInsert=true'")).count());
  }

  @Test
  void unicodeSelfSignedAndPoolRemadeOnNewCredentials() throws Exception
  {
    // With port 0 the URL has no port. With unicode on, sendStringParametersAsUnicode=false is
    // left out of the URL. With encryption on and no certificate set, the server certificate is
    // trusted.
    BSqlServerDatabase db = new BSqlServerDatabase(BOrd.make("ip:dbhost"), 0);
    db.setInstanceName("P002CRED");
    db.setUseUnicodeEncodingScheme(true);
    db.setUseEncryptedConnection(true);
    try (Connection c = db.getConnection("sa", BPassword.make("")))
    {
      c.createStatement().execute("CREATE USER BOB PASSWORD 'x' ADMIN");
    }
    assertEquals("initializing connection pool for jdbc:sqlserver://dbhost;databaseName=P002CRED;encrypt=true;trustServerCertificate=true",
      urlLogged("P002CRED"));
    try (Connection c = db.getConnection("BOB", BPassword.make("x")))
    {
      assertEquals("BOB", c.getMetaData().getUserName());
    }
    // Connecting as a second user logs a re-initializing message for the same instance, which
    // shows the pool was rebuilt for the new credentials.
    assertTrue(LOG.stream().anyMatch(m -> m.startsWith("re-initializing") && m.contains("P002CRED")));
  }

  @Test
  void licenceRefusedAndTrustStoreFollowsTheCertificateAlias() throws Exception
  {
    BSqlServerDatabase db = new BSqlServerDatabase();
    db.setInstanceName("P002TLS");
    db.setUseEncryptedConnection(true);
    // Without a licence, start sets a fatal fault, and getConnection then returns null.
    db.start();
    assertTrue(db.isFatalFault() && db.getStatus().isFault());
    assertTrue(db.getFaultCause().endsWith(":rdbSqlServer is not licensed"));
    assertNull(db.getConnection("sa", BPassword.make("")));
    assertEquals(BSqlServerConnector.jtds, db.getConnector());

    File trust = new File(Sys.getStationHome(), "userTrustStore/p002cert.pem");
    trust.getParentFile().mkdirs();
    try (InputStream in = getClass().getResourceAsStream("/p002-cert.pem"))
    {
      Files.copy(in, trust.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    // Setting the alias builds a trust store that holds the copied PEM under the component's
    // handle ord. The URL then switches to trustServerCertificate=false and carries the store's
    // path, its type and a masked password.
    db.setSqlServerCert("p002cert");
    KeyStore ks = KeyStore.getInstance(db.getTrustStoreType());
    try (InputStream in = new FileInputStream(db.getTrustStorePath()))
    {
      ks.load(in, db.getTrustStorePassword().get());
    }
    assertTrue(ks.isCertificateEntry(db.getHandleOrd().toString()));
    // The pool is used directly because getConnection returns null while the licence fault stands.
    // Opening one connection writes the URL to the log.
    db.getConnectionPool().getConnection("sa", "").close();
    assertTrue(urlLogged("P002TLS").endsWith(";encrypt=true;trustServerCertificate=false;trustStore=" + db.getTrustStorePath()
      + ";trustStorePassword=****;trustStoreType=" + db.getTrustStoreType()
      + ";hostNameInCertificate={p002db.example.test};sendStringParametersAsUnicode=false"));

    // An alias that is not in the user trust store becomes the fault cause, with the alias quoted
    // in the message.
    db.setSqlServerCert("p002missing");
    assertEquals("Cannot set up the SQL Server trust store: Certificate alias \"p002missing\" is not in the user trust store (SqlServerDatabase)",
      db.getFaultCause());
  }
}
