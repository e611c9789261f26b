/*
 * Decodes a hex string and keeps its first two bytes, then derives two flags from single bits: the
 * lowest bit of the first byte and the highest bit of the second. Every value is set once in the
 * constructor and never changes afterwards.
 */
package com.telrilor.android.testemulator.hce.database;

import codec.HexCodec;

/**
 * AIP (Application Interchange Profile) data model object.
 */
public class AIP {
    private final String hex;

    private final byte leftByte;
    private final byte rightByte;

    private final boolean isCDASupported;
    private final boolean emvAndMastripeModesSupported;

    public AIP(String hex) {
        this.hex = hex;

        // Input shorter than two bytes makes the indexing below throw
        // ArrayIndexOutOfBoundsException, and any bytes after the second are ignored.
        byte[] data = HexCodec.toBytes(hex);
        this.leftByte = data[0];
        this.rightByte = data[1];

        // Example: a first byte of 0x39 (binary 00111001) has its low bit set, so the flag is
        // true.
        this.isCDASupported = (leftByte & 1) == 1;

        // The byte is sign-extended to an int, so 0x80 becomes -128, but its low eight bits still
        // match the mask 0b10000000 (128) and the test holds.
        this.emvAndMastripeModesSupported = (rightByte & 0b10000000) == 0b10000000;
    }

    public String getHex() {
        return hex;
    }

    public byte getLeftByte() {
        return leftByte;
    }

    public byte getRightByte() {
        return rightByte;
    }

    public boolean isCDASupported() {
        return isCDASupported;
    }

    @Override
    public String toString() {
        return "AIP{" +
                "hex='" + hex + '\'' +
                ", leftByte=" + leftByte +
                ", rightByte=" + rightByte +
                ", isCDASupported=" + isCDASupported +
                ", emvAndMastripeModesSupported=" + emvAndMastripeModesSupported +
                '}';
    }
}
