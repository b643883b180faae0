// Stand-in for the station framework's facets: named values that describe a slot.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets
{
  public static BFacets make(String key, BObject value)
  {
    BFacets f = new BFacets();
    f.map.put(key, value);
    return f;
  }

  /** The facets of a, with those of b added over them. */
  public static BFacets make(BFacets a, BFacets b)
  {
    BFacets f = new BFacets();
    f.map.putAll(a.map);
    f.map.putAll(b.map);
    return f;
  }

  public int geti(String key, int def)
  {
    BObject v = map.get(key);
    return v instanceof BInteger ? ((BInteger)v).getInt() : def;
  }

  private final Map<String, BObject> map = new LinkedHashMap<>();
}
