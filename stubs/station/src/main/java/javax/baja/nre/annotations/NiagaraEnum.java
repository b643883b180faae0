// Stand-in for the station framework's annotation giving a frozen enum its range; read at run time.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraEnum
{
  Range[] range();
}
