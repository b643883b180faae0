// Stand-in for the station framework's descriptor that exports one history to a relational database.
package javax.baja.rdb.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRdbmsHistoryExport
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsHistoryExport.class);
}
