/*
 * Holds two string constants, each computed by StringDecoder.decode when the interface is
 * initialised.
 */
package app.common;

import app.text.StringDecoder;

public interface StringConstants {

    String constantOne = StringDecoder.decode("", "");

    String constantTwo = StringDecoder.decode("", "");

}
