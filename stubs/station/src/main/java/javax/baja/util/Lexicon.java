// Stand-in for the station framework's module lexicon: texts by key, read from lexicon.properties beside the classes.
package javax.baja.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class Lexicon
{
  public static Lexicon make(Class<?> cls)
  {
    return new Lexicon(ResourceBundle.getBundle(cls.getPackageName() + ".lexicon", Locale.getDefault(), cls.getClassLoader()));
  }

  private Lexicon(ResourceBundle bundle) { this.bundle = bundle; }

  /** The key's text with {0}, {1}, ... filled from args. */
  public String getText(String key, Object[] args)
  {
    return MessageFormat.format(bundle.getString(key), args);
  }

  private final ResourceBundle bundle;
}
