// Stand-in for the station framework's annotation naming one tag of a frozen enum, in ordinal order.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Range
{
  String value();
}
