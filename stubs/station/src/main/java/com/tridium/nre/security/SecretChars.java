// Stand-in for the station framework's holder of secret characters.
package com.tridium.nre.security;

import java.util.Arrays;

public final class SecretChars
{
  public SecretChars(char[] chars) { this.chars = chars; }

  public char[] get() { return chars; }

  /** The characters as a string; clear wipes them after. */
  public String asString(boolean clear)
  {
    String s = new String(chars);
    if (clear) Arrays.fill(chars, '\0');
    return s;
  }

  private final char[] chars;
}
