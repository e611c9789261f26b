/*
 * Holds the preference keys, default address and status texts used when preparing an email.
 */
package com.telrilor.android.testemulator.constants;

public class EmailConstants
{
  public static final String EMAIL_KEY = "emailAddress";

  public static final String DEFAULT_EMAIL = "sample.user@mail.example";

  public static final String EMAIL_NO_CLIENT = "No email client present";
  public static final String EMAIL_NOT_SENT = "Not sent";

  public static final String EMAIL_PREFERENCES_NAME = "emailPreferences";
  public static final String EMAIL_PREPARED = "emailPrepared";

  /**
   * MIME wildcard that matches every content type.
   */
  public static final String EMAIL_TYPE_ALL = "*/*";
}
