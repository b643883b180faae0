// Stand-in for the station framework's enum range: finds a frozen enum's members (its static fields) by ordinal or tag.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class BEnumRange
{
  static BEnumRange of(Class<?> cls) { return RANGES.computeIfAbsent(cls, BEnumRange::new); }

  private BEnumRange(Class<?> cls)
  {
    try
    {
      for (Field f : cls.getFields())
        if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls)
        {
          BFrozenEnum e = (BFrozenEnum)f.get(null);
          members.put(e.getOrdinal(), e);
        }
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** The member of an ordinal; an unknown ordinal gives null when orNull, else an error. */
  public BFrozenEnum get(int ordinal, boolean orNull)
  {
    BFrozenEnum e = members.get(ordinal);
    if (e == null && !orNull) throw new IllegalArgumentException("No ordinal " + ordinal);
    return e;
  }

  public BFrozenEnum get(String tag)
  {
    for (BFrozenEnum e : members.values())
      if (e.getTag().equals(tag)) return e;
    throw new IllegalArgumentException("No tag " + tag);
  }

  private static final Map<Class<?>, BEnumRange> RANGES = new ConcurrentHashMap<>();
  private final Map<Integer, BFrozenEnum> members = new TreeMap<>();
}
