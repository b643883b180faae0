// Stand-in for the station framework's component: property slots with values and flags, parent, start and lexicon.
package javax.baja.sys;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.naming.BOrd;
import javax.baja.util.Lexicon;

public abstract class BComponent
  extends BObject
{
  protected static Property newProperty(int flags, Object defaultValue, BFacets facets)
  {
    return new Property(flags, defaultValue);
  }

  /** The value of a slot; a component default is copied for this instance on first use. */
  public synchronized Object get(Property prop)
  {
    Object v = values.get(prop);
    if (v == null)
    {
      v = prop.defaultValue;
      if (v instanceof BComponent)
      {
        try { v = v.getClass().getDeclaredConstructor().newInstance(); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        ((BComponent)v).parent = this;
      }
      values.put(prop, v);
    }
    return v;
  }

  public void set(Property prop, Object value, Context cx)
  {
    synchronized (this)
    {
      values.put(prop, value);
      if (value instanceof BComponent) ((BComponent)value).parent = this;
    }
    changed(prop, cx);
  }

  public String getString(Property prop) { return (String)get(prop); }
  public void setString(Property prop, String v, Context cx) { set(prop, v, cx); }
  public int getInt(Property prop) { return (Integer)get(prop); }
  public void setInt(Property prop, int v, Context cx) { set(prop, v, cx); }
  public boolean getBoolean(Property prop) { return (Boolean)get(prop); }
  public void setBoolean(Property prop, boolean v, Context cx) { set(prop, v, cx); }

  public int getFlags(Property prop) { return flags.getOrDefault(prop, prop.flags); }
  public void setFlags(Property prop, int v) { flags.put(prop, v); }

  /** Called after a slot is set. */
  public void changed(Property prop, Context cx) {}

  /** What the station does when it starts the component. */
  public void start()
  {
    running = true;
    started();
  }

  public void started() {}

  public boolean isRunning() { return running; }

  public BComponent getParent() { return parent; }

  public BOrd getHandleOrd() { return BOrd.make("h:" + Integer.toHexString(handle)); }

  public String getDisplayName(Context cx) { return getType().getTypeName(); }

  public String toPathString() { return (parent == null ? "" : parent.toPathString()) + "/" + getDisplayName(null); }

  /** The lexicon of the component's module: lexicon.properties in the package of its class. */
  public Lexicon getLexicon() { return Lexicon.make(getClass()); }

  private static final AtomicInteger HANDLES = new AtomicInteger();
  private final int handle = HANDLES.incrementAndGet();
  private final Map<Property, Object> values = new HashMap<>();
  private final Map<Property, Integer> flags = new HashMap<>();
  private BComponent parent;
  private volatile boolean running;
}
