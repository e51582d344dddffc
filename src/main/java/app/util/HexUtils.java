/*
 * Converts bytes to ASCII hex digits and back. toHex wraps encodeHex's output in a String.
 */
package app.util;

/**
 * Hex coding helpers; a case flag of 1 gives lower-case digits, 0 upper-case.
 */
public class HexUtils {
    private static final char[] LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String toHex(byte[] data, int lowerCase) {
        return new String(encodeHex(data, 0, data.length, lowerCase));
    }

    public static byte[] encodeHex(byte[] data, int offset, int length, int lowerCase) {
        char[] digits = lowerCase == 1 ? LOWER : UPPER;
        byte[] out = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            // The mask turns a signed byte into the range 0..255, so -1 becomes 255 and is written
            // as ff. For 0xAB the two indexes are 10 and 11, giving ab or AB.
            int v = data[offset + i] & 0xff;
            out[i * 2] = (byte) digits[v >>> 4];
            out[i * 2 + 1] = (byte) digits[v & 0x0f];
        }
        return out;
    }

    /** Decodes hex digits of either case; the flag is the case flag of the encoder and is not needed here. */
    public static byte[] decode(byte[] hex, int flags) {
        // Each byte needs two digits, so input of odd length is refused.
        if (hex.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            // For example, the characters '7' and 'f' give 7 << 4 | 15 = 127. The characters 'F'
            // and 'F' give 255, which is stored as -1.
            out[i] = (byte) ((digit(hex[i * 2]) << 4) | digit(hex[i * 2 + 1]));
        }
        return out;
    }

    private static int digit(byte b) {
        // Character.digit with radix 16 returns -1 for anything that is not a hex digit, and that
        // -1 becomes the exception.
        int d = Character.digit((char) b, 16);
        if (d < 0) {
            throw new IllegalArgumentException();
        }
        return d;
    }
}
