// Stand-in for the station framework's history extension of a relational database.
package javax.baja.rdb.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRdbmsHistoryDeviceExt
  extends BComponent
{
  /** The type of the export descriptors this extension makes. */
  public Type getExportDescriptorType() { return BRdbmsHistoryExport.TYPE; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsHistoryDeviceExt.class);
}
