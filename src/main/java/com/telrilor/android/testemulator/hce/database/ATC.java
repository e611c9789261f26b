/*
 * Holds a mutable transaction counter for one card name and derives its text and byte forms.
 * incrementATC and setATC change the int, and getFormattedATC, getATCBytes and getLastOnlineATC
 * compute their results from its current value on each call.
 */
package com.telrilor.android.testemulator.hce.database;

import codec.HexCodec;

/**
 * ATC (Application Transaction Counter) data model object.
 */

public class ATC {
    private final String cardName;
    private int ATC;

    public ATC(String cardName, int ATC) {
        this.cardName = cardName;
        this.ATC = ATC;
    }

    public int getATC() {
        return ATC;
    }

    public byte[] getATCBytes() {
        return HexCodec.toBytes(getFormattedATC());
    }

    public String getCardName() {
        return cardName;
    }

    public String getFormattedATC() {
        // Zero-padded upper-case hex: 26 gives "001A", and values above 0xFFFF give five or more
        // digits.
        return String.format("%04X", ATC);
    }

    /**
     * Returns the low byte minus one: 300 (0x12C) gives 0x2C - 1 = 43, while 256 gives 0 - 1,
     * which casts to byte -1 (0xFF).
     */
    public byte getLastOnlineATC() {
        if (ATC == 0)
            return 0;
        else
            return ATC < 256 ? (byte) (ATC - 1) : (byte) ((ATC & 0xFF) - 1);
    }

    public void incrementATC() {
        ATC++;
    }

    public void setATC(int ATC) {
        this.ATC = ATC;
    }

    @Override
    public String toString() {
        byte[] atcBytes = getATCBytes();
        return "ATC{" +
                "cardName='" + cardName + '\'' +
                ", ATC='" + ATC + '\'' +
                ", formatted: " + getFormattedATC() + '\'' +
                ", bytes " + HexCodec.toHex(atcBytes, 0, atcBytes.length) + "\'" +
                '}';
    }
}
