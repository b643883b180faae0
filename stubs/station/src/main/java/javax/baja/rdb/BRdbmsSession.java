// Stand-in for the station framework's session with a relational database; its scheme makes the database on first use.
package javax.baja.rdb;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;

public class BRdbmsSession
  implements BISession
{
  public static BRdbmsSession make(BHost host, RdbmsQuery query, BRdbmsScheme scheme)
  {
    return new BRdbmsSession(host, query, scheme);
  }

  private BRdbmsSession(BHost host, RdbmsQuery query, BRdbmsScheme scheme)
  {
    this.host = host;
    this.query = query;
    this.scheme = scheme;
  }

  public synchronized BRdbms getDatabase()
  {
    if (database == null) database = scheme.newDatabase(host, query);
    return database;
  }

  private final BHost host;
  private final RdbmsQuery query;
  private final BRdbmsScheme scheme;
  private BRdbms database;
}
