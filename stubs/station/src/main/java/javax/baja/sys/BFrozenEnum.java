// Stand-in for the station framework's frozen enum: fixed members whose tags come from the class's @NiagaraEnum range.
package javax.baja.sys;

import javax.baja.nre.annotations.NiagaraEnum;

public abstract class BFrozenEnum
  extends BObject
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public String getTag() { return getClass().getAnnotation(NiagaraEnum.class).range()[ordinal].value(); }

  public BEnumRange getRange() { return BEnumRange.of(getClass()); }

  public String toString() { return getTag(); }

  private final int ordinal;
}
