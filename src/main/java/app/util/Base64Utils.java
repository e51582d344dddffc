/*
 * Static helpers turning Base64 or hex text into bytes or strings. Base64 text is first encoded to
 * bytes with a charset from StringDecoder, then decoded with the DEFAULT flags.
 */
package app.util;

import android.util.Base64;

import app.text.StringDecoder;

import java.io.UnsupportedEncodingException;

/**
 * Base64 decoding helpers
 */
public class Base64Utils {
    public static byte[] decodeToBytes(String src) {
        try {
            byte[] data = src.getBytes(StringDecoder.decode("", ""));
            // Malformed Base64 throws IllegalArgumentException, which this method does not catch.
            return Base64.decode(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * src [base64] escape to [raw string]
     */

    public static String decodeToString(String src,String charset) {
        String decodeStr = "";
        try {
            byte[] data = src.getBytes(StringDecoder.decode("", ""));
            byte[] rawdata = Base64.decode(data, Base64.DEFAULT);
            // Returns an empty string when the charset is unsupported or the input is not valid
            // Base64.
            decodeStr = new String(rawdata, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return decodeStr;
    }

    public static byte[] decodeRaw(byte[] src) {
        return Base64.decode(src, Base64.DEFAULT);
    }

    public static byte[] decodeHex(String src) {
        byte[] dest = null;
        try {
            // Any exception from HexUtils leaves dest null, which is returned.
            dest = HexUtils.decode(src.getBytes(), 0);
        } catch (Exception e) {

        }

        return dest;
    }

}
