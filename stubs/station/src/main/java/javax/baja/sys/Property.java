// Stand-in for the station framework's property slot: its default flags and default value.
package javax.baja.sys;

public final class Property
{
  Property(int flags, Object defaultValue)
  {
    this.flags = flags;
    this.defaultValue = defaultValue;
  }

  final int flags;
  final Object defaultValue;
}
