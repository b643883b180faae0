// Stand-in for the station framework's ord scheme of a relational database: parse, make a database, pickle a session.
package javax.baja.rdb;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.OrdQuery;
import javax.baja.sys.BObject;
import javax.baja.xml.XElem;

public abstract class BRdbmsScheme
  extends BObject
{
  protected BRdbmsScheme(String id) { this.id = id; }

  public String getId() { return id; }

  public abstract OrdQuery parse(String queryBody);

  public abstract BRdbms newDatabase(BHost host, RdbmsQuery query);

  public abstract void pickle(BISession session, XElem pickle);

  public abstract BISession unpickle(XElem pickle);

  private final String id;
}
