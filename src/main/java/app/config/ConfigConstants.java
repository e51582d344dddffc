/*
 * Holds a numeric limit, three mode codes, a default channel, and two interfaces of setting and
 * parameter keys, with every string value decoded at class initialization. resolveChannel maps an
 * input channel to a decoded result by exact match against four decoded names, with a decoded
 * fallback when none match.
 */
package app.config;

import app.text.StringDecoder;

public abstract class ConfigConstants {
    public static final int DEFAULT_LIMIT = 256;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;


    public static final String DEFAULT_CHANNEL = StringDecoder.decode("", "");


    public static String resolveChannel(String channel) {
        // Starts with the fallback; a matching branch overwrites it, and once one matches the
        // later branches are skipped.
        String result = StringDecoder.decode("", "");
        // channel is dereferenced, so null throws NullPointerException; the comparison is
        // case-sensitive.
        if (channel.equals(StringDecoder.decode("", ""))) {
            result = StringDecoder.decode("", "");
        } else if (channel.equals(StringDecoder.decode("", ""))) {
            result = StringDecoder.decode("", "");
        } else if (channel.equals(StringDecoder.decode("", ""))) {
            result = StringDecoder.decode("", "");
        } else if (channel.equals(StringDecoder.decode("", ""))) {
            result = StringDecoder.decode("", "");
        }

        return result;
    }


    /**
     * These are interface constants, so each key is decoded once, when the interface initializes.
     */
    public interface SettingKeys {

        String KEY_ONE = StringDecoder.decode("", "");

        String KEY_TWO = StringDecoder.decode("", "");
        String KEY_THREE = StringDecoder.decode("", "");
        String KEY_FOUR = StringDecoder.decode("", "");
        String KEY_FIVE = StringDecoder.decode("", "");
    }


    public interface ParamKeys {

        String PARAM_A = StringDecoder.decode("", "");
        String PARAM_B = StringDecoder.decode("", "");

        String PARAM_C = StringDecoder.decode("", "");
        String PARAM_D = StringDecoder.decode("", "");


        String PARAM_E = StringDecoder.decode("", "");


        String PARAM_F = StringDecoder.decode("", "");

        String PARAM_G = StringDecoder.decode("", "");
        String PARAM_H = StringDecoder.decode("", "");
        String PARAM_I = StringDecoder.decode("", "");


        String PARAM_M = StringDecoder.decode("", "");


        String PARAM_J = StringDecoder.decode("", "");
        String PARAM_K = StringDecoder.decode("", "");

        String PARAM_L = StringDecoder.decode("", "");
        String PARAM_N = StringDecoder.decode("", "");
        String PARAM_O = StringDecoder.decode("", "");
    }
}
