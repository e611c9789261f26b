/*
 * Collects EMV tag values as constants: one-byte tags as single bytes, two-byte tags as
 * two-element arrays, and for many two-byte tags a separate constant holding only the second byte.
 * Tags starting with 5F or 9F build their arrays from the prefix constants, so each prefix value
 * is written once. The class holds no state, and its private constructor blocks instances.
 */
package com.telrilor.android.testemulator.hce.javacard;

/**
 * The Class ConstantsTags contains the EMV tag
 * values as specified by the EMV contact specification.
 */

public final class ConstantsTags {

    private ConstantsTags() {
        // Prevent instantiation
    }

    /** Macro to create the TAG_EMV_FORMAT_1 */
    public static final byte TAG_EMV_FORMAT_1 = (byte) 0x80;

    /** Macro to create the tag for DF_NAME */
    public static final byte TAG_DF_NAME = (byte) 0x84;

    /** Macro to create the tag for AFL */
    public static final byte TAG_AFL = (byte) 0x94;

    /** Macro to create the tag for PDOL */
    public static final byte TAG_PDOL_DATA = (byte) 0x83;

    /** Macro to create the tag for TVR */
    public static final byte TAG_TVR = (byte) 0x95;

    /** Macro to create the tag for CDOL_1 */
    public static final byte TAG_CDOL1 = (byte) 0x8C;

    /** Macro to create the tag for TAG_TRANS_TYPE */
    public static final byte TAG_TRANS_TYPE = (byte)0x9C;

    /** Macro to create the tag for TAG_TRANS_DATE */
    public static final byte TAG_TRANS_DATE = (byte)0x9A;

    /**
     * Prefix bytes of two-byte tags.
     */
    public static final byte TAG_2_BYTE_5F_PREFIX = (byte) 0x5F;
    /**
     * Every array in the 5F and 9F groups below starts with one of these two constants. Each array
     * is one shared instance, so a write into it is seen by every reader.
     */
    public static final byte TAG_2_BYTE_9F_PREFIX = (byte) 0x9F;

    /** Constants for commonly used application specific tags with the 5F prefix */
    public static final byte[] TAG_APP_EXP_DATE = {TAG_2_BYTE_5F_PREFIX, (byte) 0x24};
    /**
     * Each _BYTE_2 constant repeats the second element of its paired array, so a tag can be
     * matched one byte at a time: for 5F 24, the first byte is checked against
     * TAG_2_BYTE_5F_PREFIX and the next against 0x24.
     */
    public static final byte TAG_APP_EXP_DATE_BYTE_2 = (byte) 0x24;
    public static final byte[] TAG_ISSUER_COUNTRY_CODE = {TAG_2_BYTE_5F_PREFIX, (byte) 0x28};
    public static final byte TAG_ISSUER_COUNTRY_CODE_BYTE_2 = (byte) 0x28;
    public static final byte[] TAG_TRANS_CURR_CODE = {TAG_2_BYTE_5F_PREFIX, (byte) 0x2A};
    public static final byte TAG_TRANS_CURR_CODE_BYTE_2 = (byte) 0x2A;
    public static final byte[] TAG_PSN = {TAG_2_BYTE_5F_PREFIX, (byte) 0x34};
    public static final byte TAG_PSN_BYTE_2 = (byte) 0x34;
    public static final byte[] TAG_TRANS_CURR_EXP = {TAG_2_BYTE_5F_PREFIX, (byte) 0x36};
    /**
     * This second byte, 0x36, matches both TAG_TRANS_CURR_EXP (5F 36) and TAG_ATC (9F 36), so it
     * only identifies a tag together with the prefix byte before it.
     */
    public static final byte TAG_ATC_BYTE_2 = (byte) 0x36;

    /** Constants for commonly used application specific tags with the 9F prefix */
    public static final byte[] TAG_AMOUNT_AUTH = {TAG_2_BYTE_9F_PREFIX, (byte) 0x02};
    public static final byte TAG_AMOUNT_AUTH_BYTE_2 = (byte) 0x02;
    public static final byte[] TAG_OTHER_AMOUNT = {TAG_2_BYTE_9F_PREFIX, (byte) 0x03};
    public static final byte TAG_AMOUNT_OTHER_BYTE_2 = (byte) 0x03;
    public static final byte[] TAG_ISSUER_APP_DATA = {TAG_2_BYTE_9F_PREFIX, (byte) 0x10};
    public static final byte TAG_ISSUER_APP_DATA_BYTE_2 = (byte) 0x10;
    public static final byte[] TAG_TERMINAL_COUNTRY_CODE = {TAG_2_BYTE_9F_PREFIX, (byte) 0x1A};
    public static final byte TAG_TERMINAL_COUNTRY_CODE_BYTE_2 = (byte) 0x1A;
    public static final byte[] TAG_T1DD = {TAG_2_BYTE_9F_PREFIX, (byte) 0x1F};
    public static final byte TAG_T1DD_BYTE_2 = (byte) 0x1F;
    public static final byte[] TAG_APPLICATION_CRYPTOGRAM = {TAG_2_BYTE_9F_PREFIX, (byte) 0x26};
    public static final byte TAG_APPLICATION_CRYPTOGRAM_BYTE_2 = (byte) 0x26;
    public static final byte TAG_CID_BYTE_2 = (byte) 0x27;
    public static final byte[] TAG_CID = {TAG_2_BYTE_9F_PREFIX, (byte) 0x27};
    public static final byte[] TAG_ISSEXP = {TAG_2_BYTE_9F_PREFIX, (byte) 0x32};
    public static final byte TAG_ISSEXP_BYTE_2 = (byte) 0x32;
    public static final byte[] TAG_TERMINAL_TYPE = {TAG_2_BYTE_9F_PREFIX, (byte) 0x35};
    public static final byte TAG_TERMINAL_TYPE_BYTE_2 = (byte) 0x35;
    public static final byte[] TAG_ATC = {TAG_2_BYTE_9F_PREFIX, (byte) 0x36};
    public static final byte TAG_UN_BYTE_2 = (byte) 0x37;
    public static final byte[] TAG_UN = {TAG_2_BYTE_9F_PREFIX, (byte) 0x37};
    public static final byte[] TAG_PDOL = {TAG_2_BYTE_9F_PREFIX, (byte) 0x38};
    public static final byte TAG_PDOL_BYTE_2 = (byte) 0x38;
    public static final byte[] TAG_ICCCERT = {TAG_2_BYTE_9F_PREFIX, (byte) 0x46};
    public static final byte[] TAG_ICCEXP = {TAG_2_BYTE_9F_PREFIX, (byte) 0x47};
    public static final byte[] TAG_ICCREM = {TAG_2_BYTE_9F_PREFIX, (byte) 0x48};
    public static final byte[] TAG_SDD = {TAG_2_BYTE_9F_PREFIX, (byte) 0x4B};
    /**
     * Kept only as a second byte, with no array form here; 0x4F alone also equals the one-byte
     * TAG_AID, so it only names this tag when read as the byte after a prefix.
     */
    public static final byte TAG_TRANSACTION_LOG_BYTE_2 = (byte) 0x4F;
    public static final byte[] TAG_TTQ = {TAG_2_BYTE_9F_PREFIX, (byte) 0x66};
    public static final byte TAG_TTQ_BYTE_2 = (byte) 0x66;
    public static final byte TAG_CDAURLDATA_BYTE_2 = (byte) 0x69;
    public static final byte[] TAG_CDAURLDATA = {TAG_2_BYTE_9F_PREFIX, (byte) 0x69};
    public static final byte[] TAG_CTQ = {TAG_2_BYTE_9F_PREFIX, (byte) 0x6C};
    public static final byte TAG_CTQ_BYTE_2 = (byte) 0x6C;
    /**
     * This and the next constant hold the same two bytes, 9F 6E, as separate array instances, so
     * they compare equal by content but not by reference.
     */
    public static final byte[] TAG_FFI = {TAG_2_BYTE_9F_PREFIX, (byte) 0x6E};
    public static final byte[] TAG_ENHANCED_CONTACTLESS_CAPABILITIES = {TAG_2_BYTE_9F_PREFIX, (byte) 0x6E};
    /**
     * These second bytes have no matching array here; 0x13 and 0x17 only name a tag once a prefix
     * byte has been matched.
     */
    public static final byte TAG_LAST_ONLINE_ATC_BYTE_2 = (byte) 0x13;
    public static final byte TAG_PIN_TRY_COUNTER_BYTE_2 = (byte) 0x17;
    /**
     * A two-byte tag that starts with 0xBF rather than 5F or 9F, so neither prefix constant covers
     * it.
     */
    public static final byte[] TAG_FCI_TEMPLATE_IDD = {(byte) 0xBF, (byte) 0x0C};

    /** Macros for commonly used one-byte tags */
    public static final byte TAG_APPLICATION_TEMPLATE = (byte) 0x61;
    public static final byte TAG_FCI_TEMPLATE = (byte) 0xA5;
    public static final byte TAG_AID = (byte) 0x4F;
    public static final byte TAG_AIP = (byte) 0x82;
    public static final byte TAG_CAPKINDEX = (byte) 0x8F;
    public static final byte TAG_EMV_FORMAT_2 = (byte) 0x77;
    public static final byte TAG_ISSCERT = (byte) 0x90;
    public static final byte TAG_ISSREM= (byte) 0x92;

    /** Other TAGs */
    public static final byte TAG_TRACK2EQV = (byte) 0x57;

    /**
     * OFFSET_CID and the next offset are one apart, 9 + 1 = 10, which leaves room for exactly one
     * byte, the CID length given by LENGTH_TAG_CID.
     */
    public static final int OFFSET_CID = 9;
    /**
     * With LENGTH_CRYPTOGRAM of 8, the cryptogram occupies indexes 10 through 17.
     */
    public static final int OFFSET_APPLICATION_CRYPTOGRAM = 10;
    public static final int OFFSET_ICC_DYNAMIC_NUMBER = 1;

}
