// Stand-in for the station framework's root of all typed objects.
package javax.baja.sys;

public abstract class BObject
{
  public abstract Type getType();
}
