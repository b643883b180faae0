package com.tridium.rdb.sqlserver;

import javax.baja.rdb.RdbmsQuery;

/**
 * The query of the sqlServer ord scheme: its body is the port of the database.
 */
public class SqlServerQuery
  extends RdbmsQuery
{
  /**
   * Make the query for a port.
   */
  public SqlServerQuery(int port)
  {
    this.port = port;
  }

  /**
   * Parse the query text; an empty text gives port 0, the driver's default.
   */
  public SqlServerQuery(String body)
  {
    this.port = body.isEmpty() ? 0 : Integer.parseInt(body.trim());
  }

  final int port;
}
