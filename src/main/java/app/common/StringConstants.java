package app.common;

import app.codec.StringDecoder;

public interface StringConstants {

    String constantOne = StringDecoder.decode("", "");

    String constantTwo = StringDecoder.decode("", "");

}
