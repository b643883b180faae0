// Stand-in for the station framework's context a relational database gives for building SQL.
package javax.baja.rdb;

public interface RdbmsContext
{
}
