package example;

import com.tridium.rdb.sqlserver.BSqlServerDatabase;
import com.tridium.rdb.sqlserver.BSqlServerDeprecatedDialect;

import java.sql.Connection;
import java.sql.Statement;

import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbmsExportMode;
import javax.baja.security.BPassword;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.sys.BString;

/**
 * Does the station's part for the SQL Server module: makes a database, starts it (the licence refuses),
 * then, behind that gate, takes a pooled connection, creates and finds a table and prints the time queries.
 * Arguments (all optional): host port instance user password.
 */
public class SqlServerExample
{
  public static void main(String[] args) throws Exception
  {
    BSqlServerDatabase db = new BSqlServerDatabase();
    db.setHostAddress(BOrd.make("ip:" + arg(args, 0, "localhost")));
    db.setPort(Integer.parseInt(arg(args, 1, "1433")));
    db.setInstanceName(arg(args, 2, "P002DEMO"));
    db.setUserName(arg(args, 3, "sa"));
    db.setPassword(BPassword.make(arg(args, 4, "")));

    db.start();
    System.out.println("started: status " + db.getStatus() + ", fault cause: " + db.getFaultCause());
    System.out.println("connection from the faulted database: " + db.getConnection(db.getUserName(), db.getPassword()));

    // Behind the licence gate: the pool and the dialect, as the station's history export uses them
    BSqlServerDeprecatedDialect dialect = new BSqlServerDeprecatedDialect();
    dialect.setDatabase(db);
    String table = "P002_HISTORY";
    try (Connection c = db.getConnectionPool().getConnection(db.getUserName(), db.getPassword().getValue()))
    {
      System.out.println("connected to database " + c.getCatalog() + "; table " + table + " exists: " + dialect.tableExists(db, c, table));
      try (Statement s = c.createStatement())
      {
        s.execute("CREATE TABLE " + table + " (ID " + dialect.getPrimaryKeySql() + ", HISTORY_ID " + dialect.getSqlType(BString.TYPE, null)
          + ", TIMESTAMP " + dialect.getSqlType(BAbsTime.TYPE, null) + ", VAL " + dialect.getSqlType(BDouble.TYPE, null) + ")");
      }
      System.out.println("created; table " + table + " exists: " + dialect.tableExists(db, c, table));
    }
    System.out.println("pool: active " + db.getConnectionPool().getNumActive() + ", peak " + db.getConnectionPool().getPeakNumActive());

    for (BRdbmsExportMode mode : new BRdbmsExportMode[] { BRdbmsExportMode.byHistoryId, BRdbmsExportMode.byHistoryType })
    {
      db.setExportMode(mode);
      System.out.println(mode + ": " + dialect.makeTimeQuerySql("TIMESTAMP, VAL", table, true, 500));
    }
  }

  private static String arg(String[] args, int i, String def) { return args.length > i ? args[i] : def; }
}
