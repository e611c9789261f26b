package com.telrilor.android.testemulator.hce.javacard;

/**
 * The Class ConstantsClaIns contains the values specified by the EMV contact specification
 * for different commands.
 */

public final class ConstantsClaIns {

    /**
     * Holds only static values, so the private constructor keeps instances from being made.
     */
    private ConstantsClaIns() {
        // Prevent instantiation
    }

    /** Macro to create the CLA byte of the standard ISO commands */
    public static final byte CLA_ISO = (byte) 0x00;

    /** Macro to create the CLA byte of the proprietary EMV commands */
    public static final byte CLA_EMV = (byte) 0x80;

    /** Macro to create the instruction byte of the GET DATA command */
    public static final byte INS_GET_DATA = (byte) 0xCA;

    /** Macro to create the instruction byte of the GET PROCESSING OPTIONS command */
    public static final byte INS_GPO = (byte) 0xA8;

    /** Macro to create the instruction byte of the GEN AC command */
    public static final byte INS_GENAC = (byte) 0xAE;

    /** Macro to create the instruction byte of the READ RECORD command */
    public static final byte INS_READ_RECORD = (byte) 0xB2;

    /** Macro to create the instruction byte of the APPEND RECORD command */
    public static final byte INS_APPEND_RECORD = (byte) 0xE2;

    /** Macro to create the instruction byte of the PUT DATA command */
    public static final byte INS_PUT_DATA = (byte) 0xDA;

    /** Macro to create the instruction byte of the SELECT FILE or APPLICATION command */
    public static final byte INS_SELECT = (byte) 0xA4;

    /** Macro to create the instruction byte of the ERASE RECORD command */
    public static final byte INS_ERASE_RECORD = (byte) 0x0C;

    /** Macro to create the P1 and P2 bytes for the SELECT command
     * P1 = SELECT FILE BY NAME
     * P2 = FIRST OR ONLY OCCURRENCE
    */
    public static final byte[] P1P2_SELECT = {(byte) 0x04, (byte) 0x00};

}
