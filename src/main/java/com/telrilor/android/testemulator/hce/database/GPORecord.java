/*
 * Stores the strings of one GPO entry and answers single-bit queries on its command bit pattern.
 * isBitSet takes the text between the first and last single quote, strips spaces, reads the first
 * eight characters as binary with '?' as 0, and tests one mask. The other fields are only stored
 * and returned.
 */
package com.telrilor.android.testemulator.hce.database;

public class GPORecord {
    private static final String TAG = GPORecord.class.getSimpleName();

    private final String terminalType;

    private final String response;

    //Application Interchange Profile
    private final String AIP;

    //Application File Locator
    private final String AFL;

    //mobileCVM
    private final String mobileCVM;

    //command bit pattern
    private final String commandBitPattern;

    //AID
    private final String aid;

    public GPORecord(String terminalType, String response, String AIP,
                     String AFL, String commandBitPattern, String mobileCVM, String aid) {
        this.terminalType = terminalType;
        this.response = response;
        this.AFL = AFL;
        this.AIP = AIP;
        this.commandBitPattern = commandBitPattern;
        this.mobileCVM = mobileCVM;
        this.aid = aid;
    }

    /**
     * Called only after a null check on commandBitPattern. Returns null when the string has fewer
     * than two quotes; for example, "'1000 0001'" gives "10000001".
     */
    private String extractBitPattern() {
        String command = commandBitPattern;
        int firstIndex = command.indexOf("'");
        int lastIndex = command.lastIndexOf("'");

        if (firstIndex == -1 || lastIndex == -1 || firstIndex == lastIndex)
            return null;
        else
            return commandBitPattern.substring(firstIndex + 1, lastIndex).replace(" ", "");
    }

    /**
     * extract bits from pattern
     *
     * @param index   start byte of pattern (each byte has 8 bits)
     * @param pattern the bit pattern string
     * @return 8 extracted bits
     */
    private String extractByteFromPattern(int index, String pattern) {
        // For index 0, a pattern shorter than eight characters passes this check, and substring
        // then throws StringIndexOutOfBoundsException.
        if (index > (pattern.length() / 8)) {
            return null;
        } else {
            // Each '?' counts as a cleared bit, so "1?0?0001" becomes "10000001".
            return pattern.substring(index * 8, index * 8 + 8).replace("?", "0");
        }
    }


    public String getAFL() {
        return AFL;
    }

    public String getAIP() {
        return AIP;
    }

    public String getAid() {
        return aid;
    }

    public String getCommandBitPattern() {
        return commandBitPattern;
    }

    public String getMobileCVM() {
        return mobileCVM;
    }

    public String getResponse() {
        return response;
    }

    public String getTerminalType() {
        return terminalType;
    }

    /**
     * A null pattern, or one without two quotes, counts every bit as set. Only the first byte of
     * the pattern is checked.
     */
    public boolean isBitSet(int bit) {
        String bitPattern = commandBitPattern == null ? null : extractBitPattern();
        if (bitPattern == null)
            return true;

        String bitString = extractByteFromPattern(0, bitPattern);

        // parseUnsignedInt reads the eight binary digits as 0 to 255, and the cast keeps them as a
        // signed byte, so "10000001" gives 129 and then -127. Characters other than 0, 1 and '?'
        // throw NumberFormatException.
        byte pattern = (byte) Integer.parseUnsignedInt(bitString, 2);

        // bit is a mask value, not a bit number. The top bit is requested with -128, its signed
        // byte value, and any value outside these eight cases, including 128, returns false.
        switch (bit) {
            case -128: {
                // pattern is sign-extended to an int, but its low eight bits still match the mask
                // when the top bit is set.
                return (pattern & 0b10000000) == 0b10000000;
            }

            case 1: {
                return (pattern & 1) == 1;
            }

            case 2: {
                return (pattern & 1 << 1) == 2;
            }

            case 4: {
                return (pattern & (4)) == 4;
            }

            case 8: {
                return (pattern & (8)) == 8;
            }

            case 16: {
                return (pattern & (16)) == 16;
            }

            case 32: {
                return (pattern & (32)) == 32;
            }

            case 64: {
                return (pattern & (64)) == 64;
            }

            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return "GPORecord{" +
                "terminalType='" + terminalType + '\'' +
                ", response='" + response + '\'' +
                ", AIP='" + AIP + '\'' +
                ", AFL='" + AFL + '\'' +
                ", mobileCVM='" + mobileCVM + '\'' +
                ", commandBitPattern='" + commandBitPattern + '\'' +
                ", aid='" + aid + '\'' +
                '}';
    }
}
