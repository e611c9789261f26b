package com.telrilor.android.testemulator.hce.javacard;

import codec.HexCodec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The Class Utils keeps track of methods that are not specific to EMV transactions,
 * such as hash calculation that is not associated with the EMV transaction.
 */

public class Utils {

    public static final String EXTRA_PAN_PIN_HASH = "panPinHash";

    private static final String TAG = Utils.class.getName();

    /**
     * Shared static state: each call overwrites it, so concurrent calls for different cards
     * overwrite each other's result.
     */
    private static byte[] panPinHash = new byte[16];

    /**
     * Calculates the PAN/PIN Hash as a 16 byte array and stores it in a
     * shared static field.
     *
     * @param pan The primary account number as a String.
     * @param pin The PIN as a String.
     * @return a copy of the 16 byte hash.
     */
    public static byte[] calcPanPinHash(String pan, String pin) {

        MessageDigest sha = null;
        byte[] hashBlock;

        // The PAN, PIN and padding are joined as hex text before decoding; one more F pads an odd
        // number of digits to whole bytes.
        String blockToHash = pan + pin + "FFFFFF";
        if (blockToHash.length() % 2 != 0)
            blockToHash += "F";
        hashBlock = HexCodec.toBytes(blockToHash);

        try {
            // If SHA1 is unavailable the exception is swallowed, sha stays null, and the update
            // below throws a NullPointerException.
            sha = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {

            // this should never occur
        }

        // create hash of pan + pin
        sha.update(hashBlock, 0, hashBlock.length);
        // Truncate digest to 16 bytes desired
        System.arraycopy(sha.digest(), Constants.ARRAY_BYTE_1,
                panPinHash, Constants.ARRAY_BYTE_1, 16);
        return panPinHash.clone();
    }
}
