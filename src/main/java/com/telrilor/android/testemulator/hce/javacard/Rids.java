package com.telrilor.android.testemulator.hce.javacard;

/**
 * The Class Rids contains the RIDs (the first 5 bytes of an AID that identify
 * the card scheme according to the ISO specifications) used by the application.
 */
public final class Rids {

	/** The length of an rid */
	public static final byte LENGTH_RID = 0x05;

	/** RID for Mastercard applications */
	public static final byte[] RID_MASTERCARD = new byte[] {(byte) 0xA0, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x04};

	/** Can't instantiate this class */
	private Rids(){}

}
