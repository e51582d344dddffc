/*
 * Sixteen public string constants, each computed once when the class is initialized by passing a
 * pair of arguments to StringDecoder.decode.
 */
package app.webview;

import app.text.StringDecoder;

public class BridgeKeys {
    /**
     * Each value is produced during static initialization, so an exception thrown by
     * StringDecoder.decode would fail initialization of the whole class, not just this one key.
     */
    public static final String KEY_A = StringDecoder.decode("", "");
    public static final String KEY_B = StringDecoder.decode("", "");
    public static final String KEY_C = StringDecoder.decode("", "");
    public static final String KEY_D = StringDecoder.decode("", "");
    public static final String KEY_E = StringDecoder.decode("", "");
    public static final String KEY_F = StringDecoder.decode("", "");
    public static final String KEY_G = StringDecoder.decode("", "");
    public static final String KEY_H = StringDecoder.decode("", "");
    public static final String KEY_I = StringDecoder.decode("", "");
    public static final String KEY_J = StringDecoder.decode("", "");
    public static final String KEY_K = StringDecoder.decode("", "");
    public static final String KEY_L = StringDecoder.decode("", "");
    public static final String KEY_M = StringDecoder.decode("", "");
    public static final String KEY_N = StringDecoder.decode("", "");
    public static final String KEY_O = StringDecoder.decode("", "");
    public static final String KEY_P = StringDecoder.decode("", "");
}
