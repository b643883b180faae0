// Stand-in for the station framework's sized SQL column types.
package com.tridium.rdb.jdbc.trans;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraEnum(range = { @Range("nvarchar") })
public final class BSqlType
  extends BFrozenEnum
{
  public static final BSqlType nvarchar = new BSqlType(0);

  private BSqlType(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSqlType.class);
}
