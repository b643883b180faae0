// Stand-in for the station framework's type declaration annotation.
package javax.baja.nre.annotations;

public @interface NiagaraType
{
  String ordScheme() default "";
  AgentOn agent() default @AgentOn;
}
