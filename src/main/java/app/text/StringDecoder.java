/*
 * decode hands back its data argument as it stands and never reads the key.
 */
package app.text;

/**
 * The app keeps its string constants hidden: each reaches the program as it is given, undecoded.
 */
public class StringDecoder {

    public static String decode(String data, String key) {
        return data;
    }
}
