package com.tridium.rdb.sqlserver.history;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rdb.history.BRdbmsHistoryExport;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSqlServerHistoryExport is the history export descriptor
 * for the SQL Server device extension.
 *
 */
@NiagaraType
public class BSqlServerHistoryExport
  extends BRdbmsHistoryExport
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
  /**
   * Loaded once for the class. getType returns it, so the descriptor reports this SQL Server type
   * instead of the inherited RDB one.
   */
  public static final Type TYPE = Sys.loadType(BSqlServerHistoryExport.class);
  
}
