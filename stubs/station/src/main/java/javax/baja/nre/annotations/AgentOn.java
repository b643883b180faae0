// Stand-in for the station framework's annotation naming the types an agent serves.
package javax.baja.nre.annotations;

public @interface AgentOn
{
  String[] types() default {};
}
