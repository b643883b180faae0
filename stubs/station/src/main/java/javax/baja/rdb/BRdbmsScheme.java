// Stand-in for the station framework's ord scheme of a relational database: make a database, pickle a session.
package javax.baja.rdb;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.xml.XElem;

public abstract class BRdbmsScheme
{
  protected BRdbmsScheme(String id) {}

  public abstract BRdbms newDatabase(BHost host, RdbmsQuery query);

  public abstract void pickle(BISession session, XElem pickle);

  public abstract BISession unpickle(XElem pickle);
}
