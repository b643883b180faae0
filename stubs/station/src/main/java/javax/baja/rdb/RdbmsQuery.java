// Stand-in for the station framework's ord query of a relational database scheme.
package javax.baja.rdb;

import javax.baja.naming.OrdQuery;

public abstract class RdbmsQuery
  implements OrdQuery
{
  protected RdbmsQuery(String scheme, String body)
  {
    this.scheme = scheme;
    this.body = body;
  }

  public String getScheme() { return scheme; }

  public String getBody() { return body; }

  public String toString() { return scheme + ":" + body; }

  private final String scheme;
  private final String body;
}
