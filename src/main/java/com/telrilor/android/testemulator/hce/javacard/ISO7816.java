package com.telrilor.android.testemulator.hce.javacard;

/**
 * The Class ISO7816 defines the most commonly used values as well as the
 * status bytes defined by the ISO 7816 specifications.
 */

public final class ISO7816 {

    /**
     * Holds only static values, so the private constructor keeps instances from being made.
     */
    private ISO7816() {
        // Prevent instantiation
    }

    /** Common command offsets */
    public static final byte OFFSET_CLA = 0;
    public static final byte OFFSET_INS = 1;

    /** Common Offsets for command data */
    public static final byte OFFSET_P1 = 2;
    public static final byte OFFSET_P2 = 3;
    public static final byte OFFSET_LC = 4;
    public static final byte OFFSET_CDATA = 5;
    /**
     * Offsets 6 and 7 sit past the command header, so a buffer must hold at least the data start
     * before these are read.
     */
    public static final byte OFFSET_PDATA_LENGTH = 6;

    public static final byte OFFSET_PDATA = 7;

    /** Status Word (SW1 SW2) that indicates the data field is invalid. */
    public static final byte[] SW_DATA_INVALID = {(byte) 0x6A, (byte) 0x80};

    /**
     * Status Word (SW1 SW2) that indicates incorrect P1 or P2 parameters.
     */
    public static final byte[] SW_INCORRECT_P1P2 = {(byte) 0x6A, (byte) 0x86};

    /** Status Word (SW1 SW2) that indicates file/record requested was not found. */
    public static final byte[] SW_FILE_NOT_FOUND = {(byte) 0x6A, (byte) 0x82};

    /** Status Word (SW1 SW2) that indicates requested record was not found. */
    public static final byte[] SW_RECORD_NOT_FOUND = {(byte) 0x6A, (byte) 0x83};

    /** Status Word (SW1 SW2) that indicates an instruction exception. */
    public static final byte[] SW_INS_NOT_SUPPORTED = {(byte) 0x6D, (byte) 0x00};

    /**
     * Status Word (SW1 SW2) that indicates the conditions of use are not satisfied.
     */
    public static final byte[] SW_CONDITIONS_NOT_SATISFIED = {(byte) 0x69, (byte) 0x85};

    /** Status Word (SW1 SW2) that indicates the reference data is invalid. */
    public static final byte[] SW_REFERENCE_DATA_INVALID = {(byte) 0x69, (byte) 0x84};

    /** Status Word (SW1 SW2) that indicates an unknown error */
    public static final byte[] SW_UNKNOWN = {(byte) 0x6F, (byte) 0x00};

    /** Status Word (SW1 SW2) that indicates wrong length */
    public static final byte[] SW_WRONG_LENGTH = {(byte) 0x67, (byte) 0x00};

    /**
     * Status Word (SW1 SW2) that indicates no error
     */
    public static final byte SW_NO_ERROR[] = {(byte) 0x90, (byte) 0x00};

    /**
     * Security error status words.
     */
    public final static byte SW_SECURITY_GENERIC[] = {(byte) 0x33, (byte) 0x00};

    /**
     * These 0x33xx status words are defined here for security errors and are separate from the
     * 6xxx ISO values above.
     */
    public final static byte SW_SECURITY_NO_SUCH_ALG[] = {(byte) 0x33, (byte) 0x01};

    public final static byte SW_SECURITY_INV_KEY_SPEC[] = {(byte) 0x33, (byte) 0x02};

    public final static byte SW_SECURITY_NO_SUCH_PAD[] = {(byte) 0x33, (byte) 0x03};

    public final static byte SW_SECURITY_INV_BLOCK_SIZE[] = {(byte) 0x33, (byte) 0x05};

    public final static byte SW_SECURITY_INV_KEY[] = {(byte) 0x33, (byte) 0x04};

    public final static byte SW_SECURITY_BAD_PAD[] = {(byte) 0x33, (byte) 0x06};


}
