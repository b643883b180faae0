// Stand-in for the station framework's UUID value.
package javax.baja.util;

import java.util.UUID;

public final class BUuid
{
  public static BUuid make() { return new BUuid(UUID.randomUUID()); }

  private BUuid(UUID uuid) { this.uuid = uuid; }

  public String toString() { return uuid.toString(); }

  private final UUID uuid;
}
