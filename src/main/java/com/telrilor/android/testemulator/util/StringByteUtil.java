package com.telrilor.android.testemulator.util;

import androidx.annotation.NonNull;

public class StringByteUtil {

    private static final String TAG = StringByteUtil.class.getSimpleName();

    public final byte FIRST;

    public StringByteUtil() {
        FIRST = 0;
    }

    /**
     * Convert the byte to the bit string representation
     *
     * @param bite the byte we are interested in
     * @return bit string representation e.g. 35 becomes '00100011'
     */
    public static String convertByteToBitString(byte bite) {

        // Masking with 0xFF keeps negative bytes from becoming 32-bit strings, e.g. -1 gives
        // "11111111".
        String bitString = Integer.toBinaryString(bite & 0xFF);

        // Left-pads to 8 characters, e.g. 35 gives "100011" then "00100011"; the later padding
        // step therefore never adds anything.
        final String s1 = String.format("%8s", bitString).replace(" ", "0");

        int zeroPaddingRequired = 8 - s1.length();

        String zeroPadding = "";

        if (zeroPaddingRequired > 0) {
            for (int i = 0; i < zeroPaddingRequired; i++) {
                zeroPadding += "0";
            }
        }
        bitString = zeroPadding + s1;

        return bitString;
    }

    /**
     * Determine if the string does match the bit/byte provided
     *
     * @param bitOffset this refers to the bit in the byte we are interested in
     * @param required whether or not the bit needs to be 1 or 0
     * @param bitStr the string representation of the 8 bit byte (e.g. 01000001)
     * @return true or false as to whether the string does match
     */
    public boolean doesBitMatch(int bitOffset, boolean required, @NonNull String bitStr) {

        // Offsets are 1-based from the least significant bit: 1 checks 0x01, 8 checks 0x80.
        if (bitOffset < 1 || bitOffset > 8) {

            return false;
        }

        if (bitStr.length() != 8) {

            return false;
        }

        // Parsing expects only '0' and '1' characters; anything else throws NumberFormatException.
        byte i = (byte) Integer.parseUnsignedInt(bitStr, 2);

        boolean bitSet;

        switch (bitOffset) {

            case 1:

                bitSet = (i & 0x01) == 0x01;

                return required == bitSet;

            case 2:

                bitSet = (i & 0x02) == 0x02;

                return required == bitSet;

            case 3:

                bitSet = (i & 0x04) == 0x04;

                return required == bitSet;

            case 4:

                bitSet = (i & 0x08) == 0x08;

                return required == bitSet;

            case 5:

                bitSet = (i & 0x10) == 0x10;

                return required == bitSet;

            case 6:

                bitSet = (i & 0x20) == 0x20;

                return required == bitSet;

            case 7:

                bitSet = (i & 0x40) == 0x40;

                return required == bitSet;

            case 8:

                bitSet = (i & 0x80) == 0x80;

                return required == bitSet;


            default:

                return false;
        }
    }

    /**
     * Extract the String value of the number of bits from the input string
     *
     * @param byteOffset zero-based index of the byte
     * @param bitString the string we want to extract the byte from
     * @return the byte we want to extract
     */
    public String extractBitPatternFromBytePattern(int byteOffset, @NonNull String bitString) {

        int bytePatternLength = bitString.length() / 8;

        // byteOffset equal to the byte count is past the last byte.
        if (byteOffset >= bytePatternLength) {

            return null;
        }

        int startIndex = (byteOffset * 8);

        return bitString.substring(startIndex, startIndex + 8);
    }

    /**
     * From the relevant input string return the byte pattern without spaces
     * e.g. null 'EC 09 10 80 00 00 01 00 00 00 00 00 00' null becomes
     * 'EC0910800000010000000000 00' with all spaces removed
     *
     * @param input the external to our function that we interested in
     * @return whatever exists between the ' and ' characters or null if not found
     */
    public String extractBytePattern(@NonNull String input) {

        int firstQuoteIndex = input.indexOf("'");
        int endQuoteIndex= input.lastIndexOf("'");

        // Needs two distinct quote characters; everything between the first and last one is kept.
        if (firstQuoteIndex == -1 || endQuoteIndex == -1 || firstQuoteIndex == endQuoteIndex) {
            return null;
        }

        String byteString = input.substring(firstQuoteIndex + 1, endQuoteIndex);

        byteString = byteString.replace(" ", ""); // Remove whitespace

        return byteString;
    }

    /**
     * Check if the bit given by the mask is set
     * e.g. -128 (0x80) against 11100111 we would get true
     * 8 (0x08) - we would get false
     *
     * @param mask the bit mask we are looking for (-128 for the top bit)
     * @param bitString the binary pattern we want to check. If null, we immediately return true
     * @return true or false as to whether the bit is set or not
     */
    public boolean isBitSet(int mask, String bitString) {

        // A null pattern counts as a match.
        if (bitString == null) {

            return true;
        }

        byte i = (byte) Integer.parseUnsignedInt(bitString, 2);

        // The mask is a single bit; the top bit is given as -128, so 128 and other values return
        // false.
        switch (mask) {

            case 1:

                if ((i & 0x01) == 0x01) {

                    return true;

                } else {

                    return false;
                }

            case 2:

                if ((i & 0x02) == 0x02) {

                    return true;

                } else {

                    return false;
                }

            case 4:

                if ((i & 0x04) == 0x04) {

                    return true;

                } else {

                    return false;
                }

            case 8:

                if ((i & 0x08) == 0x08) {

                    return true;

                } else {

                    return false;
                }

            case 16:

                if ((i & 0x10) == 0x10) {

                    return true;

                } else {

                    return false;
                }

            case 32:

                if ((i & 0x20) == 0x20) {

                    return true;

                } else {

                    return false;
                }

            case 64:

                if ((i & 0x40) == 0x40) {

                    return true;

                } else {

                    return false;
                }

            case -128:

                if ((i & 0x80) == 0x80) {

                    return true;

                } else {

                    return false;
                }


        }

        return false;

    }

    /**
     * Does the current PDOL list match the pattern provided by the reader/PCD
     *
     * @param pattern the pattern from the PCD
     * @param against the bit string to check against the pattern
     * @return true or false
     */
    public boolean matchPattern(@NonNull String pattern, @NonNull String against) {

        if (pattern.length() != against.length()) {

            return false;
        }

        for (int i = 0; i < pattern.length(); i++) {

            // Only '1' and '0' in the pattern are enforced; any other character matches anything
            // in that position.
            if (pattern.charAt(i) == '1') {

                if (against.charAt(i) != '1') {

                    return false;
                }

            }

            if (pattern.charAt(i) == '0') {

                if (against.charAt(i) != '0') {

                    return false;
                }
            }
        }

        return true;
    }


}
