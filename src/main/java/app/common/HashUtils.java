/*
 * Digests bytes with a MessageDigest whose algorithm name is decoded at call time, then renders
 * the digest as hex through HexUtils; hashString feeds in the string's default-charset bytes.
 */
package app.common;

import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.text.StringDecoder;
import app.util.HexUtils;

public class HashUtils {
    public static byte[] hash(@Nullable byte[] byteStr) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(StringDecoder.decode("", ""));

            // A null input digests zero bytes rather than failing.
            if (null != byteStr)
                messageDigest.update(byteStr);


            return messageDigest.digest();

        } catch (NoSuchAlgorithmException e) {
        }

        // Reached only when the algorithm is unavailable; hashHex turns this empty array into an
        // empty string.
        return new byte[0];
    }

    public static String hashHex(@Nullable byte[] input) {
        byte[] bytes = hash(input);
        if (bytes == null || bytes.length == 0) return "";
        return HexUtils.toHex(bytes, 1);
    }

    public static String hashString(String input) {

        return hashHex(null == input ? null : input.getBytes());
    }

}
