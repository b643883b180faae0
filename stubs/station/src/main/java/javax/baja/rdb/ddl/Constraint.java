// Stand-in for the station framework's table constraint in schema changes.
package javax.baja.rdb.ddl;

public class Constraint
{
  public Constraint(String name) { this.name = name; }

  public String getName() { return name; }

  private final String name;
}
