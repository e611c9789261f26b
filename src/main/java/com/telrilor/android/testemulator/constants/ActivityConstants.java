/*
 * Holds activity request codes and shared-preference names; the two request codes are distinct.
 */
package com.telrilor.android.testemulator.constants;

public class ActivityConstants
{
  public static final int ROLE_WALLET_REQUEST = 102;
  public static final int READ_WRITE_PERMISSION_REQUEST = 101;
  public static final String PREFERENCES_NAME = "oneTime";
  public static final String ONE_TIME_SETUP_COMPLETE = "complete";

}
