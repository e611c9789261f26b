/*
 * Holds the four raw bytes of one file locator, passed one by one or taken from the first four
 * elements of an array. They stay signed Java bytes, so a raw 0x80 reads back as -128.
 */
package com.telrilor.android.testemulator.hce.database;

/**
 * FileLocator data model object.
 */

public class FileLocator {
    private final byte SFI;
    private final byte RecordStart;
    private final byte RecordEnd;
    private final byte UsedInGenAC;

    public FileLocator(byte SFI, byte recordStart, byte recordEnd, byte usedInGenAC) {
        this.SFI = SFI;
        RecordStart = recordStart;
        RecordEnd = recordEnd;
        UsedInGenAC = usedInGenAC;
    }

    /**
     * The array needs at least four elements or the indexing throws
     * ArrayIndexOutOfBoundsException; any extra elements are ignored.
     */
    public FileLocator(byte[] data) {
        this.SFI = data[0];
        this.RecordStart = data[1];
        this.RecordEnd = data[2];
        this.UsedInGenAC = data[3];
    }

    public byte getRecordEnd() {
        return RecordEnd;
    }

    public byte getRecordStart() {
        return RecordStart;
    }

    public byte getSFI() {
        return SFI;
    }

    public byte getUsedInGenAC() {
        return UsedInGenAC;
    }

    @Override
    public String toString() {
        // Prints signed decimal values, so 0x18 shows as 24 and 0xFF as -1.
        return "FileLocator{" +
                "SFI=" + SFI +
                ", RecordStart=" + RecordStart +
                ", RecordEnd=" + RecordEnd +
                ", UsedInGenAC=" + UsedInGenAC +
                '}';
    }
}
