/*
 * Defines a frozen enumeration of three SQL Server version values with ordinals 0, 1 and 2, in the
 * order of the annotation's range tags; both make factories resolve an ordinal or tag to one of
 * the shared constants.
 */
package com.tridium.rdb.sqlserver;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The SqlServer Version.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range("sqlServer2000"),
    @Range("sqlServer2005"),
    @Range("sqlServer2008")
  }
)
public final class BSqlServerVersion
    extends BFrozenEnum
{
  // These ordinals must follow the declared range order, since each constant below is built from
  // them.
  public static final int SQL_SERVER_2000 = 0;
  public static final int SQL_SERVER_2005 = 1;
  public static final int SQL_SERVER_2008 = 2;

  
  public static final BSqlServerVersion sqlServer2000 = new BSqlServerVersion(SQL_SERVER_2000);
  public static final BSqlServerVersion sqlServer2005 = new BSqlServerVersion(SQL_SERVER_2005);
  public static final BSqlServerVersion sqlServer2008 = new BSqlServerVersion(SQL_SERVER_2008);

  /**
   * Factory method with ordinal.
   */
  public static BSqlServerVersion make(int ordinal)
  {
    // The range is shared by every value, so querying it through sqlServer2000 finds any member;
    // make(2) yields sqlServer2008.
    return (BSqlServerVersion) sqlServer2000.getRange().get(ordinal, false);
  }

  /** Factory method with tag. */
  public static BSqlServerVersion make(String tag)
  {
    return (BSqlServerVersion) sqlServer2000.getRange().get(tag);
  }

  // Private, so the three constants stay the only instances.
  private BSqlServerVersion(int ordinal) { super(ordinal); }

  // Aliases sqlServer2000 rather than creating a new value.
  public static final BSqlServerVersion DEFAULT = sqlServer2000;

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

@Override
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BSqlServerVersion.class);
}
