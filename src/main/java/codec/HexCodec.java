package codec;

/**
 * Converts between byte arrays and upper-case hexadecimal text.
 */
public final class HexCodec {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexCodec() {
    }

    /**
     * Encodes data[start] up to, but not including, data[end] as upper-case hex.
     */
    public static String toHex(byte[] data, int start, int end) {
        StringBuilder hex = new StringBuilder((end - start) * 2);
        for (int i = start; i < end; i++) {
            // The shift sign-extends a negative byte, so the mask keeps the index in 0..15; for
            // 0xAB, data[i] >> 4 is -6 and the mask makes it 10, giving 'A'.
            hex.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * Decodes hex text, two digits a byte, in either case.
     */
    public static byte[] toBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit gives -1 for any character that is not a hex digit, and the check
            // below rejects it.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit in: " + hex);
            }
            // For "FF" this is 255, which the cast stores as the byte -1.
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }
}
