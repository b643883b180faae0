// Stand-in for the station framework's UUID value.
package javax.baja.util;

import java.util.UUID;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BUuid
  extends BObject
{
  public static BUuid make() { return new BUuid(UUID.randomUUID()); }

  private BUuid(UUID uuid) { this.uuid = uuid; }

  public String toString() { return uuid.toString(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUuid.class);

  private final UUID uuid;
}
