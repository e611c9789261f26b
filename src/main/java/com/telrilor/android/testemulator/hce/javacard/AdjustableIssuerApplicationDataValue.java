package com.telrilor.android.testemulator.hce.javacard;

/**
 * The Class AdjustableIssuerApplicationDataValue encapsulates an adjustable value that is used
 * when building the Issuer Application Data (tag 9F10).
 */

public class AdjustableIssuerApplicationDataValue {

    /**
     * The name of the shared preferences file.
     */
    public static final String DKI_SHARED_PREF = "DkiSharedPref";

    /** Adjustable value used in the Issuer Application Data (tag 9F10). */
    public static byte VALUE_9F10_ISSUEAPPDATA = 0x5F;


}
