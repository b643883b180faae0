// Stand-in for the station framework's parsed part of an ord: a scheme and its body.
package javax.baja.naming;

public interface OrdQuery
{
  String getScheme();

  String getBody();
}
