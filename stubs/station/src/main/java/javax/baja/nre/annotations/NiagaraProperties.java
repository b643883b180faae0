// Stand-in for the station framework's annotation listing a component's property slots.
package javax.baja.nre.annotations;

public @interface NiagaraProperties
{
  NiagaraProperty[] value();
}
