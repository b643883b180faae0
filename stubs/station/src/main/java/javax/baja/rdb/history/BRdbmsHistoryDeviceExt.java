// Stand-in for the station framework's history extension of a relational database.
package javax.baja.rdb.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public abstract class BRdbmsHistoryDeviceExt
  extends BComponent
{
  /** The type of the export descriptors this extension makes. */
  public abstract Type getExportDescriptorType();
}
