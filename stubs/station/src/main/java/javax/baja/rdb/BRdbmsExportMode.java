// Stand-in for the station framework's history export mode: one table per history, or one per history type.
package javax.baja.rdb;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraEnum(range = { @Range("byHistoryId"), @Range("byHistoryType") })
public final class BRdbmsExportMode
  extends BFrozenEnum
{
  public static final BRdbmsExportMode byHistoryId = new BRdbmsExportMode(0);
  public static final BRdbmsExportMode byHistoryType = new BRdbmsExportMode(1);

  private BRdbmsExportMode(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsExportMode.class);
}
