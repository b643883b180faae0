// Stand-in for the station framework's annotation marking a type with one instance.
package javax.baja.nre.annotations;

public @interface NiagaraSingleton
{
}
