package com.tridium.rdb.sqlserver;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsScheme;
import javax.baja.rdb.BRdbmsSession;
import javax.baja.rdb.RdbmsQuery;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

/**
 * SqlServer rdbms session scheme
 */
@NiagaraType(
  ordScheme = "sqlServer"
)
@NiagaraSingleton
public class BSqlServerScheme extends BRdbmsScheme
{
  /**
   * The SqlServer scheme.
   */
  public static final BSqlServerScheme INSTANCE = new BSqlServerScheme();

  /**
   * Private constructor.
   */
  private BSqlServerScheme()
  {
    // Must match the ordScheme declared in the NiagaraType annotation.
    super("sqlServer");
  }

  /**
   *
   * Write the host and port of the session's database into the pickle
   * @param session the session to pickle
   * @param pickle the element receiving the attributes
   */
  @Override
  public void pickle(BISession session, XElem pickle)
  {
    // Assumes a BRdbmsSession backed by a BSqlServerDatabase; any other session fails with
    // ClassCastException.
    BSqlServerDatabase db = (BSqlServerDatabase)((BRdbmsSession)session).getDatabase();
    pickle.addAttr("host",db.getHostname());
    // The port is written as a decimal string so that unpickle can read it back with geti.
    pickle.addAttr("port",Integer.toString(db.getPort()));
  }

  /**
   * Get the session based on the pickled representation
   *
   * @param pickle the pickled representation of a session
   */
  @Override
  public BISession unpickle(XElem pickle)
  {
    // Only host and port are restored. A missing port attribute becomes 0.
    return BRdbmsSession.make(
      BHost.getHost(pickle.get("host")),
      new SqlServerQuery( pickle.geti("port",0)),
      this);
  }

  /**
   * Create a new SqlServer database using the specified host and rdbms query
   *
   * @param host the Host
   * @param query the query holding the port
   * @return an Rdbms database
   */
  @Override
  public BRdbms newDatabase(BHost host, RdbmsQuery query)
  {
    SqlServerQuery sq = (SqlServerQuery)query;
    // The host becomes an "ip:" ord, and the port is taken from the parsed query.
    return new BSqlServerDatabase(BOrd.make("ip:"+host.toString()), sq.port);
  }
  
  ////////////////////////////////////////////////////////////////
  // Auth
  ////////////////////////////////////////////////////////////////
  
  public String getAuthName() { return "SqlServer"; }
  
  public OrdQuery parse(String q)
  {
    return new SqlServerQuery(q);
  }
  
  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
 //region Type

  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BSqlServerScheme.class);
 //endregion Type
}
