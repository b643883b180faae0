// Stand-in for the station framework's XML element, with only its attributes.
package javax.baja.xml;

import java.util.LinkedHashMap;
import java.util.Map;

public class XElem
{
  public XElem(String name) { this.name = name; }

  public XElem addAttr(String attr, String value)
  {
    attrs.put(attr, value);
    return this;
  }

  /** The attribute's value; a missing attribute is an error. */
  public String get(String attr)
  {
    String v = attrs.get(attr);
    if (v == null) throw new IllegalArgumentException("Missing attribute " + attr + " in <" + name + ">");
    return v;
  }

  /** The attribute as an int, or def when missing. */
  public int geti(String attr, int def)
  {
    String v = attrs.get(attr);
    return v == null ? def : Integer.parseInt(v);
  }

  private final String name;
  private final Map<String, String> attrs = new LinkedHashMap<>();
}
