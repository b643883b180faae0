// Stand-in for the station framework's descriptor that exports one history to a relational database.
package javax.baja.rdb.history;

import javax.baja.sys.BComponent;

public abstract class BRdbmsHistoryExport
  extends BComponent
{
}
