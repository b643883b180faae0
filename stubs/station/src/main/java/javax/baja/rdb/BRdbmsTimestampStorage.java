// Stand-in for the station framework's choice of how a relational database stores timestamps.
package javax.baja.rdb;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraEnum(range = { @Range("localTimestamp"), @Range("utcTimestamp") })
public final class BRdbmsTimestampStorage
  extends BFrozenEnum
{
  public static final BRdbmsTimestampStorage localTimestamp = new BRdbmsTimestampStorage(0);
  public static final BRdbmsTimestampStorage utcTimestamp = new BRdbmsTimestampStorage(1);

  private BRdbmsTimestampStorage(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsTimestampStorage.class);
}
