// Stand-in for the station framework's ord query of a relational database scheme.
package javax.baja.rdb;

import javax.baja.naming.OrdQuery;

public abstract class RdbmsQuery
  implements OrdQuery
{
}
