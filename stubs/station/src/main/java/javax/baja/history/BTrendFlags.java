// Stand-in for the station framework's trend flags of a history record (only its type is used here).
package javax.baja.history;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTrendFlags
  extends BObject
{
  private BTrendFlags() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTrendFlags.class);
}
