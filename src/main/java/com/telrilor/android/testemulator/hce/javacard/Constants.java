package com.telrilor.android.testemulator.hce.javacard;

/**
 * The Class Constants contains values that are not specific to the applet as they are either
 * defined by the EMV specifications or commonly used values.
 */

public final class Constants {

    /**
     * Holds only static values, so the private constructor keeps instances from being made.
     */
    private Constants() {
        // Prevent instantiation
    }

    /** Macro to create the length of a byte array */
    public static final int INT_4 = 4;

    /** Macro to create the length of a byte array */
    public static final int INT_256 = 256;

    /**
     * Indicates that no bits are set for a mask byte.
     */
    public static final byte MASK_BYTE_NO_BITS_SET = (byte) 0x00;

    /**
     * Indicates that the only the second nibble should be set for a mask byte.
     */
    public static final byte MASK_BYTE_SECOND_NIBBLE_SET = (byte) 0x0F;

    /**
     * Indicates that all bits should be set for a mask byte.
     */
    public static final byte MASK_BYTE_ALL_BITS_SET = (byte) 0xFF;

    /**
     * Mask short value to include only the second byte.
     */
    public static final short MASK_SHORT_SECOND_BYTE_SET = (short) 0x00FF;

    /**
     * The bit mask for the first bit of the byte.
     */
    public static final byte MASK_BYTE_BIT_1 = 1;

    /**
     * The bit mask for the second bit of the byte.
     */
    public static final byte MASK_BYTE_BIT_2 = 2;

    /**
     * The bit mask for the third bit of the byte.
     */
    public static final byte MASK_BYTE_BIT_3 = 4;

    /**
     * The bit mask for the fourth bit of the byte.
     */
    public static final byte MASK_BYTE_BIT_4 = 8;

    /**
     * The bit mask for the fifth bit of the byte.
     */
    public static final byte MASK_BYTE_BIT_5 = 16;

    /**
     * The bit mask for the sixth bit of the byte.
     */
    public static final byte MASK_BYTE_BIT_6 = 32;

    /**
     * The bit mask for the seventh bit of the byte.
     */
    public static final byte MASK_BYTE_BIT_7 = 64;

    /**
     * The bit mask for the eighth bit of the byte.
     */
    public static final byte MASK_BYTE_BIT_8 = (byte) 128;

    /**
     * Represents the first nibble of a byte (equal to decimal 240).
     */
    public static final byte MASK_BYTE_FIRST_NIBBLE_SET = (byte) 0xF0;

    /**
     * Indicates that only the first bit should be set for a check byte.
     */
    public static final byte CHECK_BYTE_BIT_1 = (byte) 0x01;

    /**
     * Indicates that only the second bit should be set for a check byte.
     */
    public static final byte CHECK_BYTE_BIT_2 = (byte) 0x02;

    /**
     * Indicates that only the third bit should be set for a check byte.
     */
    public static final byte CHECK_BYTE_BIT_3 = (byte) 0x04;

    /**
     * Indicates that only the fourth bit should be set for a check byte.
     */
    public static final byte CHECK_BYTE_BIT_4 = (byte) 0x08;

    /**
     * Indicates that only the fifth bit should be set for a check byte.
     */
    public static final byte CHECK_BYTE_BIT_5 = (byte) 0x10;

    /**
     * Indicates that only the sixth bit should be set for a check byte.
     */
    public static final byte CHECK_BYTE_BIT_6 = (byte) 0x20;

    /**
     * Indicates that only the seventh bit should be set for a check byte.
     */
    public static final byte CHECK_BYTE_BIT_7 = (byte) 0x40;

    /**
     * Indicates that only the eighth bit should be set for a check byte.
     */
    public static final byte CHECK_BYTE_BIT_8 = (byte) 0x80;

    /**
     * Indicates that no bits are set for a check byte.
     */
    public static final byte CHECK_BYTE_NO_BITS_SET = (byte) 0x00;

    /**
     * Indicates that the second nibble is set and first nibble is not set
     * for a check byte.
     */
    public static final byte CHECK_BYTE_SECOND_NIBBLE_SET = (byte) 0x0F;

    /**
     * Indicates that all bits are set for a check byte.
     */
    public static final byte CHECK_BYTE_ALL_BITS_SET = (byte) 0xFF;

    /**
     * Represents the first byte offset of an arraybyte.
     */
    public static final byte OFFSET_BEGINNING_OF_ARRAY = 0;

    /**
     * Represents the maximum value for a counter.
     */
    public static final short MAX_ATC = (short) 0xFFFF;

    /**
     * Represents the minimum value for a counter.
     */
    public static final short MIN_COUNTER = (short) 0x0000;

    /**
     * Represents the Sha1 hash length (small and large).
     */
    public static final int SHA1_HASH_LEN = 20;

    /**
     * Cryptogram version numbers.
     */
    public static final byte CVN_01 = (byte) 0x01;

    /**
     * CVN_10 is 0x0A and CVN_17 is 0x11: the names carry the decimal number while the values are
     * the same numbers in hex.
     */
    public static final byte CVN_02 = (byte) 0x02;

    public static final byte CVN_10 = (byte) 0x0A;

    public static final byte CVN_17 = (byte) 0x11;

    public static final byte CVN_18 = (byte) 0x12;

    /**
     * Status words as hex strings.
     */
    public static final String SW_SUCCESS_HEX = "9000";
    /**
     * These are hex text, unlike the byte arrays in ISO7816, so they are compared with response
     * strings rather than raw bytes.
     */
    public static final String SW_ERROR_RECORD_NOT_FOUND = "6A83";
    public static final String SW_ERROR_RECORD_OUTSIDE_RANGE = "6A86";

    /**
     * ZEROED_BYTE, ARRAY_BYTE_1 and MASK_BYTE_NO_BITS_SET all equal 0x00; they differ only in the
     * intent each name gives at the point of use.
     */
    public static final byte ZEROED_BYTE = (byte) 0x00;
    public static final short ZEROED_SHORT = (short) 0x0000;
    public static final byte BYTE_FF = (byte) 0xFF;
    public static final byte BYTE_BB = (byte) 0xBB;
    public static final byte BYTE_BC = (byte) 0xBC;

    /**
     * These one byte values are to be used, where appropriate, instead of hard-coding the
     * number values.
     */
    public static final byte ARRAY_BYTE_1 = (byte) 0x00;
    /**
     * Each ARRAY_BYTE_n is the zero-based index of the n-th byte, so ARRAY_BYTE_1 is 0 and
     * ARRAY_BYTE_8 is 7.
     */
    public static final byte ARRAY_BYTE_2 = (byte) 0x01;
    public static final byte ARRAY_BYTE_3 = (byte) 0x02;
    public static final byte ARRAY_BYTE_4 = (byte) 0x03;
    public static final byte ARRAY_BYTE_5 = (byte) 0x04;
    public static final byte ARRAY_BYTE_6 = (byte) 0x05;
    public static final byte ARRAY_BYTE_7 = (byte) 0x06;
    public static final byte ARRAY_BYTE_8 = (byte) 0x07;
    public static final byte BYTE_7F = (byte) 0x7F;
    public static final byte BYTE_1D = (byte) 0x1D;

    /**
     * Represents the TLV length when the first byte is a length byte.
     */
    public static final byte TLV_2_BYTE_LENGTH_BYTE_1 = (byte) 0x81;

    /**
     * Represents the TLV length when the first byte is a length byte.
     */
    public static final byte TLV_3_BYTE_LENGTH_BYTE_1 = (byte) 0x82;

    /**
     * Represents the number of bits in a byte, 8.
     */
    public static final byte NUM_BITS_IN_BYTE = (byte) 0x08;

    /**
     * Length of Java card triple DES keys.
     */
    public static final int DES3_KEYLEN = 16;

    /**
     * Length of Java card triple DES block.
     */
    public static final int DES3_BLOCKLEN = 8;

    /** Cryptogram information data values */
    public static final byte CID_DECLINE = 0x00;
    /**
     * The decline value is 0x00 and approve is 0x40, so these values are matched whole rather than
     * tested as single bits.
     */
    public static final byte CID_ONLINE = (byte) 0x80;
    public static final byte CID_APPROVE = 0x40;

    public static final byte CVR_BYTE_2_AAC = (byte) 0x80;
    public static final byte CVR_BYTE_2_TC = (byte) 0x90;
    public static final byte CVR_BYTE_2_ARQC = (byte) 0xA0;
    
    
    /*  Macros for cryptogram.  */
    public static final byte CRYPTOGRAM_ARQC_CDA = (byte) 0x90;
    /**
     * Each _CDA value is the matching _NO_CDA value with bit 0x10 added, for example 0x80 + 0x10 =
     * 0x90 for ARQC.
     */
    public static final byte CRYPTOGRAM_ARQC_NO_CDA = (byte) 0x80;
    public static final byte CRYPTOGRAM_AAC_CDA = (byte) 0x10;
    public static final byte CRYPTOGRAM_AAC_NO_CDA = (byte) 0x00;
    public static final byte CRYPTOGRAM_TC_CDA = (byte) 0x50;
    public static final byte CRYPTOGRAM_TC_NO_CDA = (byte) 0x40;


    /**
     * Represents the number of bits to shift in a byte.
     */
    public static final byte SFI_SHIFT = (byte) 0x03;

    /**
     * Represents the number of bits to shift for a nibble.
     */
    public static final byte NIBBLE_SHIFT = (byte) 0x04;

    /**
     * Lengths below 128 fit in one byte; up to 255 take 0x81 plus one byte; up to 65535 take 0x82
     * plus two bytes.
     */
    public static final int ONE_BYTE_LENGTH_THRESHOLD = 128;

    public static final int TWO_BYTE_LENGTH_THRESHOLD = 256;

    /**
     * 65535 is the largest value two length bytes can hold after the 0x82 prefix.
     */
    public static final int THREE_BYTE_LENGTH_MAX_LENGTH = 65535;

}
