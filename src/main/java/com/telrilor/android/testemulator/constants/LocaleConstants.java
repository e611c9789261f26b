/*
 * Holds the app-wide default locale in a static field that is not final.
 */
package com.telrilor.android.testemulator.constants;

import java.util.Locale;

public class LocaleConstants
{
  public static Locale defaultLocale = Locale.ENGLISH;

}
