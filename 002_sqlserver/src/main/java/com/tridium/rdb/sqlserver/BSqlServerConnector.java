/*
 * Defines a fixed enum that picks the JDBC driver a SQL Server database connects through. It has
 * exactly two values: jtds at ordinal 0 and mssql at ordinal 1.
 */
package com.tridium.rdb.sqlserver;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The JDBC driver a SQL Server database connects through.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range("jtds"),
    @Range("mssql")
  }
)
public final class BSqlServerConnector
    extends BFrozenEnum
{
  public static final int JTDS = 0;
  public static final int MSSQL = 1;

  // Each instance is built from its int constant, so the constants are its ordinals, in the order
  // the range lists the tags.
  public static final BSqlServerConnector jtds = new BSqlServerConnector(JTDS);
  public static final BSqlServerConnector mssql = new BSqlServerConnector(MSSQL);

  private BSqlServerConnector(int ordinal) { super(ordinal); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

@Override
public Type getType() { return TYPE; }
// getType returns this TYPE for both instances.
public static final Type TYPE = Sys.loadType(BSqlServerConnector.class);
}
