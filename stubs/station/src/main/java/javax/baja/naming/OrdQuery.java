// Stand-in for the station framework's parsed part of an ord.
package javax.baja.naming;

public interface OrdQuery
{
}
