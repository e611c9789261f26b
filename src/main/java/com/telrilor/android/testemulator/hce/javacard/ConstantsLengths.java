package com.telrilor.android.testemulator.hce.javacard;

/**
 * The Class ConstantsLengths contains the length values for EMV tags as specified by
 * the EMV contact specification.
 */

public final class ConstantsLengths {

    /**
     * Holds only static values, so the private constructor keeps instances from being made.
     */
    private ConstantsLengths() {
        // Prevent instantiation
    }

    /** Macro to create the length of a byte array */
    public static final byte LENGTH_0_BYTES = 0x00;

    /** Macro to create the length of a byte array */
    public static final byte LENGTH_1_BYTES = 0x01;

    /** Macro to create the length of a byte array */
    public static final byte LENGTH_2_BYTES = 0x02;

    /** Macro to create the length of a byte array */
    public static final byte LENGTH_3_BYTES = 0x03;

    /** Macro to create the length of a byte array */
    public static final byte LENGTH_4_BYTES = 0x04;

    /** Macro to create the length of a byte array */
    public static final byte LENGTH_5_BYTES = 0x05;

    /** Macro to create the length of a byte array */
    public static final byte LENGTH_6_BYTES = 0x06;

    /** Macro to create the length of a byte array */
    public static final byte LENGTH_8_BYTES = 0x08;

    /** Macro to create the length of a byte array */
    public static final byte LENGTH_16_BYTES = 0x10;

    /** Macro to create the length of the CTQ */
    public static final byte LENGTH_TAG_CTQ = 0x02;

    /** Macro to create the length of the TermType */
    public static final byte LENGTH_TAG_MODTTYPE = 0x01;

    /** Macro to create the length of the Amount Other */
    public static final byte LENGTH_TAG_OTHER_AMOUNT = 0x06;

    /** Macro to create the length of the Amount Authorized */
    public static final byte LENGTH_TAG_AMOUNT_AUTH = 0x06;

    /** Macro to create the length of the Trans Date */
    public static final byte LENGTH_TAG_TRANS_DATE = 0x03;

    /** Macro to create the length of the Trans Type */
    public static final byte LENGTH_TAG_TRANS_TYPE = 0x01;

    /** Macro to create the length of the Trans Cur Code */
    public static final byte LENGTH_TAG_TRANS_CURR_CODE = 0x02;

    /** Macro to create the length of the Unpredictable Number */
    public static final byte LENGTH_TAG_UN = 0x04;

    /** Macro to create the length of the TVR */
    public static final byte LENGTH_TAG_TVR = 0x05;

    /** Macro to create the length of the ISSUER APP DATA */
    public static final byte LENGTH_TAG_ISSUER_APPLICATION_DATA_NOCVM = 0x07;

    /**
     * Same length as the NOCVM variant, seven bytes.
     */
    public static final byte LENGTH_TAG_ISSUER_APPLICATION_DATA_KCV = 0x07;

    /** Macro to create the length of the ATC */
    public static final byte LENGTH_TAG_ATC = 0x02;

    /** Macro to create the maximum length of a large buffer */
    public static final short LENGTH_MAX_LARGE_BUFFER = 0xFF;

    /** Macro to create the length of the Terminal Country Code */
    public static final byte LENGTH_TAG_TERMINAL_COUNTRY_CODE = 0x02;

    /** Macro to create the length of the PSN */
    public static final byte LENGTH_TAG_PSN = 0x01;

    /** Macro to create the length of the Cryptogram */
    public static final byte LENGTH_CRYPTOGRAM = 0x08;

    /** Macro to create the length of the Status Word */
    public static final byte LENGTH_STATUS_WORD = 0x02;

    // AIP length
    /** Macro to create the length of the AIP */
    public static final byte LENGTH_TAG_AIP = 0x02;

    /* Length of the 5A (PAN) in bytes */
    public static final byte LENGTH_PAN = 0x08;

    /**
     * 0x13 is 19 bytes and 0x0E is 14 bytes; both are counted in bytes, not hex characters.
     */
    public static final byte LENGTH_TAG_TRACK2EQV = 0x13;

    public static final byte LENGTH_TAG_T2ED = 0x0E;

    public static final byte LENGTH_TAG_APPLICATION_CRYPTOGRAM = 0x08;

    public static final byte LENGTH_TAG_CID = 0x01;

    /** Macro to create the length of the SHA-1 hash */
    public static final short LENGTH_SHA1_HASH_LEN = 20;

    /** Macro to create the length of the FFI */
    public static final byte LENGTH_TAG_FFI = 0x04;

    /** Macro to create the length of the ICC DYNAMIC data */
    public static final int LENGTH_ICC_DYNAMIC_DATA = 0x26;

    /** Macro to create the length of the CVR */
    public static final int LENGTH_CVR = 4;

    /* Length of the TTQ */
    public static final int LENGTH_TAG_TTQ = 0x04;

}
