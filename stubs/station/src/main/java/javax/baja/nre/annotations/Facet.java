// Stand-in for the station framework's annotation holding a facet expression of a slot.
package javax.baja.nre.annotations;

public @interface Facet
{
  String value();
}
