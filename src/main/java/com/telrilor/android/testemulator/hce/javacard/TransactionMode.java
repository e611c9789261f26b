package com.telrilor.android.testemulator.hce.javacard;

/**
 * The Class TransactionMode keeps track of what mode the transaction is using.
 */


public class TransactionMode {

	public static final int MODE_NOT_SET = 0;

	public static final int MODE_MAGSTRIPE = 1;

	public static final int MODE_EMV = 2;

}
