// Stand-in for the station framework's type of a class, named after the class without its leading B.
package javax.baja.sys;

public final class Type
{
  Type(Class<?> cls) { this.cls = cls; }

  public String getTypeName()
  {
    String name = cls.getSimpleName();
    return name.startsWith("B") ? name.substring(1) : name;
  }

  private final Class<?> cls;
}
