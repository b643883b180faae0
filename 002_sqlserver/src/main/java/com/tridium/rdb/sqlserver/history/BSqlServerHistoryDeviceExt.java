/*
 * Ties a relational-database history device extension to SQL Server by naming
 * BSqlServerHistoryExport as the export descriptor type it reports.
 */
package com.tridium.rdb.sqlserver.history;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rdb.history.BRdbmsHistoryDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSqlServerHistoryDeviceExt adds SQL Server specific export
 * to the base RDB export.
 *
 */
@NiagaraType
public class BSqlServerHistoryDeviceExt
  extends BRdbmsHistoryDeviceExt
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  /**
   * Loaded once when the class initialises, so getType always returns this one shared instance.
   */
  public static final Type TYPE = Sys.loadType(BSqlServerHistoryDeviceExt.class);

  /**
   * Overrides the base export type with the SQL Server descriptor's TYPE.
   */
  @Override
  public Type getExportDescriptorType() { return BSqlServerHistoryExport.TYPE; }
  
}
