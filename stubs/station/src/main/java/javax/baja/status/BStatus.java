// Stand-in for the station framework's status bits of a component or value (only the fault bit here).
package javax.baja.status;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStatus
  extends BObject
{
  public static final int FAULT = 0x02;
  public static final BStatus ok = new BStatus(0);

  /** The status with its fault bit set or cleared. */
  public static BStatus makeFault(BStatus status, boolean fault)
  {
    return new BStatus(fault ? status.bits | FAULT : status.bits & ~FAULT);
  }

  private BStatus(int bits) { this.bits = bits; }

  public boolean isFault() { return (bits & FAULT) != 0; }

  public String toString() { return isFault() ? "{fault}" : "{ok}"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);

  private final int bits;
}
