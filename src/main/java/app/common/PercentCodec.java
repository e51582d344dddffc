/*
 * Converts text to and from an escaped form. Encoder turns a string into bytes in a named charset
 * and writes printable bytes that its isSafe accepts as they are, and every other byte as its
 * entry in the shared 256-entry escapeTable. Decoder finds escaped segments with a lazily compiled
 * static regular expression, turns each segment into bytes through the overridable toBytes,
 * decodes those bytes with the named charset, and splices the result between the untouched text
 * around it. The outer class holds shared instances and static entry points that delegate to them.
 * Codecs pairs a second encoder with a decoder whose toBytes writes selected bytes back out as '%'
 * plus a HexUtils encoding.
 */
package app.common;

import app.text.StringDecoder;
import app.util.Base64Utils;
import app.util.HexUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so callers use its static methods or the nested classes directly
 * instead of creating an instance.
 */
public abstract class PercentCodec {

    /**
     * Shared encoder whose safe set is every char found in the string returned by
     * StringDecoder.decode; that string is fetched again on each isSafe call, and Encoder.encode
     * only asks about bytes 0x21 to 0x7E.
     */
    public static final Encoder encoder = new Encoder() {
        @Override
        public boolean isSafe(char c) {
            return StringDecoder.decode("", "").indexOf(c) != -1;
        }
    };

    /**
     * Plain decoder that uses the base toBytes, so decoded segments are not escaped again.
     */
    public static final Decoder decoder = new Decoder();
    /**
     * Its decode and encode methods use the static Codecs.decoder and Codecs.encoder, not the
     * outer decoder and encoder fields.
     */
    public static final Codecs coders = new Codecs();

    /**
     * Returns the same shared instance on every call, so a caller holding it sees any later change
     * to the static Decoder.pattern.
     */
    public static Decoder getDecoder() {
        return decoder;
    }

    /**
     * Returns the same shared instance on every call; it keeps no state of its own between encode
     * calls.
     */
    public static Encoder getEncoder() {
        return encoder;
    }

    /**
     * Goes through Codecs and so through EscapingDecoder, which writes control bytes and the
     * listed bytes in a decoded segment out as '%' plus HexUtils text before the charset decode,
     * instead of producing them as raw characters.
     */
    public static String decodeLenient(String str, String encoding)
            throws UnsupportedEncodingException {
        return coders.decode(str, encoding);
    }

    /**
     * Null or empty input is returned unchanged; otherwise every match of Decoder.pattern is
     * decoded with the given charset.
     */
    public static String decode(String str, String encoding)
            throws UnsupportedEncodingException {
        return decoder.decode(str, encoding);
    }

    /**
     * A null str throws NullPointerException from getBytes, and an unknown charset name throws
     * UnsupportedEncodingException before any output is built.
     */
    public static String encode(String str, String encoding)
            throws UnsupportedEncodingException {
        return encoder.encode(str, encoding);
    }

    /**
     * Encodes {@code str} with a fixed charset.
     */
    public static String encodeDefault(String str) throws UnsupportedEncodingException {
        // Uses Codecs' SafeCharEncoder, and the charset name is obtained from a
        // StringDecoder.decode call each time; if that name is not supported,
        // UnsupportedEncodingException propagates to the caller.
        return coders.encode(str, StringDecoder.decode("", ""));
    }

    /**
     * Groups a second encoder and decoder pair behind instance methods; the pair lives in static
     * fields, so every Codecs instance shares it.
     */
    public static class Codecs {

        /**
         * Static, so the lenient decoding behaviour is shared by every Codecs instance and by
         * PercentCodec.decodeLenient.
         */
        public static final Decoder decoder = new EscapingDecoder();
        public static final Encoder encoder = new SafeCharEncoder();

        /**
         * Differs from the base Encoder only in its safe set, which is the set of chars in the
         * string returned by StringDecoder.decode.
         */
        public static class SafeCharEncoder extends Encoder {
            @Override
            public boolean isSafe(char c) {
                return (StringDecoder.decode("", "")).indexOf(c) != -1;
            }
        }

        /**
         * Keeps the matching and charset decoding of Decoder and only changes toBytes, so its
         * re-escaping runs once per matched segment.
         */
        public static class EscapingDecoder extends Decoder {
            // Control bytes and the listed characters are escaped.
            public final boolean needsEscape(byte b) {
                // Java bytes are signed, so only values 0 to 31 pass here; a byte such as 0xC3
                // arrives as -61 and goes on to the next test.
                if ((b >= 0) && (b < 32)) {
                    return true;
                }
                // The byte is widened to an int before indexOf; a byte at or above 0x80 becomes a
                // negative int, which can't equal any char, so such bytes are never escaped by
                // this test.
                if ((StringDecoder.decode("", "").indexOf(b) != -1)) {
                    return true;
                }
                return false;
            }

            @Override
            public byte[] toBytes(String segment) {
                // Gets the raw bytes of the segment from Decoder.toBytes before deciding which of
                // them to escape.
                byte[] bs1 = super.toBytes(segment);
                // An empty byte array is returned as it is, without creating a stream.
                if (0 < bs1.length) {
                    int len = bs1.length;
                    // The length is only an initial capacity; the stream grows because each
                    // escaped byte becomes '%' followed by the HexUtils output.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
                    for (int i = 0; i < bs1.length; i++) {
                        byte b = bs1[i];
                        if (needsEscape(b)) {
                            try {
                                // The try is needed because OutputStream.write(byte[]) declares
                                // IOException; the in-memory stream does not throw it, so the
                                // catch only prints and the loop goes on.
                                bos.write('%');
                                // Passes the whole array with offset i and length 1, so only the
                                // current byte is encoded; the last argument is passed as 0.
                                byte[] hex = HexUtils.encodeHex(bs1, i, 1, 0);
                                bos.write(hex);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Bytes that need no escape are copied unchanged, keeping their order
                            // relative to the escaped ones.
                            bos.write(b);
                        }
                    }
                    // These bytes, escapes included, are then decoded with the caller's charset by
                    // Decoder.decode.
                    return bos.toByteArray();
                }
                return bs1;
            }
        }

        /**
         * Delegates to the static Codecs.decoder, which is an EscapingDecoder.
         */
        public String decode(String str, String encoding)
                throws UnsupportedEncodingException {
            return decoder.decode(str, encoding);
        }

        /**
         * Delegates to the static Codecs.encoder, which is a SafeCharEncoder.
         */
        public String encode(String str, String encoding)
                throws UnsupportedEncodingException {
            return encoder.encode(str, encoding);
        }

    }

    /**
     * The base isSafe returns false, so a plain Encoder escapes every byte; subclasses widen the
     * set by overriding isSafe.
     */
    public static class Encoder {

        /**
         * Final, so subclasses can change only which printable bytes are safe, not the byte loop
         * or the table lookup.
         */
        public final String encode(String str, String encoding)
                throws UnsupportedEncodingException {
            // The charset name is resolved here, so an unknown name fails before any output is
            // built.
            byte[] bs = str.getBytes(encoding);
            // An empty string returns "" at once, without consulting isSafe or the table.
            if (bs.length == 0) {
                return "";
            }
            // The byte count is only an initial capacity; any escaped byte appends its table
            // entry, which can be longer than one char.
            StringBuilder sb = new StringBuilder(bs.length);
            for (int i = 0; i < bs.length; i++) {
                byte v = bs[i];
                // Masks to the unsigned range 0 to 255 used as the table index; for example byte
                // -61 (0xC3) becomes 195 and selects escapeTable[195], where the raw value would
                // be a negative index.
                int ui = v & 0xff;
                // Only 0x21 to 0x7E, printable ASCII without space, is offered to isSafe; for
                // example 'A' (0x41) is asked about, while space (0x20) and DEL (0x7F) always take
                // the table path.
                if (0x20 < ui && ui < 0x7f) {
                    // The byte is positive in this branch, so the char cast gives the same ASCII
                    // value as ui.
                    if (isSafe((char) bs[i])) {
                        sb.append((char) bs[i]);
                    } else {
                        sb.append(escapeTable[ui]);
                    }
                } else {
                    // Bytes outside the printable range are escaped whatever isSafe would return.
                    sb.append(escapeTable[ui]);
                }
            }
            return sb.toString();
        }

        /**
         * Default safe set is empty; override to let printable ASCII chars pass through unescaped.
         */
        public boolean isSafe(char c) {
            return false;
        }

        // Escape sequence for every byte value, indexed by the unsigned byte.
        public static String escapeTable[] =
                {
                        StringDecoder.decode("", ""), //0
                        StringDecoder.decode("", ""), //1
                        StringDecoder.decode("", ""), //2
                        StringDecoder.decode("", ""), //3
                        StringDecoder.decode("", ""), //4
                        StringDecoder.decode("", ""), //5
                        StringDecoder.decode("", ""), //6
                        StringDecoder.decode("", ""), //7
                        StringDecoder.decode("", ""), //8
                        StringDecoder.decode("", ""), //9
                        StringDecoder.decode("", ""), //10
                        StringDecoder.decode("", ""), //11
                        StringDecoder.decode("", ""), //12
                        StringDecoder.decode("", ""), //13
                        StringDecoder.decode("", ""), //14
                        StringDecoder.decode("", ""), //15
                        StringDecoder.decode("", ""), //16
                        StringDecoder.decode("", ""), //17
                        StringDecoder.decode("", ""), //18
                        StringDecoder.decode("", ""), //19
                        StringDecoder.decode("", ""), //20
                        StringDecoder.decode("", ""), //21
                        StringDecoder.decode("", ""), //22
                        StringDecoder.decode("", ""), //23
                        StringDecoder.decode("", ""), //24
                        StringDecoder.decode("", ""), //25
                        StringDecoder.decode("", ""), //26
                        StringDecoder.decode("", ""), //27
                        StringDecoder.decode("", ""), //28
                        StringDecoder.decode("", ""), //29
                        StringDecoder.decode("", ""), //30
                        StringDecoder.decode("", ""), //31
                        StringDecoder.decode("", ""), //32
                        StringDecoder.decode("", ""), //33
                        StringDecoder.decode("", ""), //34
                        StringDecoder.decode("", ""), //35
                        StringDecoder.decode("", ""), //36
                        StringDecoder.decode("", ""), //37
                        StringDecoder.decode("", ""), //38
                        StringDecoder.decode("", ""), //39
                        StringDecoder.decode("", ""), //40
                        StringDecoder.decode("", ""), //41
                        StringDecoder.decode("", ""), //42
                        StringDecoder.decode("", ""), //43
                        StringDecoder.decode("", ""), //44
                        StringDecoder.decode("", ""), //45
                        StringDecoder.decode("", ""), //46
                        StringDecoder.decode("", ""), //47
                        StringDecoder.decode("", ""), //48
                        StringDecoder.decode("", ""), //49
                        StringDecoder.decode("", ""), //50
                        StringDecoder.decode("", ""), //51
                        StringDecoder.decode("", ""), //52
                        StringDecoder.decode("", ""), //53
                        StringDecoder.decode("", ""), //54
                        StringDecoder.decode("", ""), //55
                        StringDecoder.decode("", ""), //56
                        StringDecoder.decode("", ""), //57
                        StringDecoder.decode("", ""), //58
                        StringDecoder.decode("", ""), //59
                        StringDecoder.decode("", ""), //60
                        StringDecoder.decode("", ""), //61
                        StringDecoder.decode("", ""), //62
                        StringDecoder.decode("", ""), //63
                        StringDecoder.decode("", ""), //64
                        StringDecoder.decode("", ""), //65
                        StringDecoder.decode("", ""), //66
                        StringDecoder.decode("", ""), //67
                        StringDecoder.decode("", ""), //68
                        StringDecoder.decode("", ""), //69
                        StringDecoder.decode("", ""), //70
                        StringDecoder.decode("", ""), //71
                        StringDecoder.decode("", ""), //72
                        StringDecoder.decode("", ""), //73
                        StringDecoder.decode("", ""), //74
                        StringDecoder.decode("", ""), //75
                        StringDecoder.decode("", ""), //76
                        StringDecoder.decode("", ""), //77
                        StringDecoder.decode("", ""), //78
                        StringDecoder.decode("", ""), //79
                        StringDecoder.decode("", ""), //80
                        StringDecoder.decode("", ""), //81
                        StringDecoder.decode("", ""), //82
                        StringDecoder.decode("", ""), //83
                        StringDecoder.decode("", ""), //84
                        StringDecoder.decode("", ""), //85
                        StringDecoder.decode("", ""), //86
                        StringDecoder.decode("", ""), //87
                        StringDecoder.decode("", ""), //88
                        StringDecoder.decode("", ""), //89
                        StringDecoder.decode("", ""), //90
                        StringDecoder.decode("", ""), //91
                        StringDecoder.decode("", ""), //92
                        StringDecoder.decode("", ""), //93
                        StringDecoder.decode("", ""), //94
                        StringDecoder.decode("", ""), //95
                        StringDecoder.decode("", ""), //96
                        StringDecoder.decode("", ""), //97
                        StringDecoder.decode("", ""), //98
                        StringDecoder.decode("", ""), //99
                        StringDecoder.decode("", ""), //100
                        StringDecoder.decode("", ""), //101
                        StringDecoder.decode("", ""), //102
                        StringDecoder.decode("", ""), //103
                        StringDecoder.decode("", ""), //104
                        StringDecoder.decode("", ""), //105
                        StringDecoder.decode("", ""), //106
                        StringDecoder.decode("", ""), //107
                        StringDecoder.decode("", ""), //108
                        StringDecoder.decode("", ""), //109
                        StringDecoder.decode("", ""), //110
                        StringDecoder.decode("", ""), //111
                        StringDecoder.decode("", ""), //112
                        StringDecoder.decode("", ""), //113
                        StringDecoder.decode("", ""), //114
                        StringDecoder.decode("", ""), //115
                        StringDecoder.decode("", ""), //116
                        StringDecoder.decode("", ""), //117
                        StringDecoder.decode("", ""), //118
                        StringDecoder.decode("", ""), //119
                        StringDecoder.decode("", ""), //120
                        StringDecoder.decode("", ""), //121
                        StringDecoder.decode("", ""), //122
                        StringDecoder.decode("", ""), //123
                        StringDecoder.decode("", ""), //124
                        StringDecoder.decode("", ""), //125
                        StringDecoder.decode("", ""), //126
                        StringDecoder.decode("", ""), //127
                        StringDecoder.decode("", ""), //128
                        StringDecoder.decode("", ""), //129
                        StringDecoder.decode("", ""), //130
                        StringDecoder.decode("", ""), //131
                        StringDecoder.decode("", ""), //132
                        StringDecoder.decode("", ""), //133
                        StringDecoder.decode("", ""), //134
                        StringDecoder.decode("", ""), //135
                        StringDecoder.decode("", ""), //136
                        StringDecoder.decode("", ""), //137
                        StringDecoder.decode("", ""), //138
                        StringDecoder.decode("", ""), //139
                        StringDecoder.decode("", ""), //140
                        StringDecoder.decode("", ""), //141
                        StringDecoder.decode("", ""), //142
                        StringDecoder.decode("", ""), //143
                        StringDecoder.decode("", ""), //144
                        StringDecoder.decode("", ""), //145
                        StringDecoder.decode("", ""), //146
                        StringDecoder.decode("", ""), //147
                        StringDecoder.decode("", ""), //148
                        StringDecoder.decode("", ""), //149
                        StringDecoder.decode("", ""), //150
                        StringDecoder.decode("", ""), //151
                        StringDecoder.decode("", ""), //152
                        StringDecoder.decode("", ""), //153
                        StringDecoder.decode("", ""), //154
                        StringDecoder.decode("", ""), //155
                        StringDecoder.decode("", ""), //156
                        StringDecoder.decode("", ""), //157
                        StringDecoder.decode("", ""), //158
                        StringDecoder.decode("", ""), //159
                        StringDecoder.decode("", ""), //160
                        StringDecoder.decode("", ""), //161
                        StringDecoder.decode("", ""), //162
                        StringDecoder.decode("", ""), //163
                        StringDecoder.decode("", ""), //164
                        StringDecoder.decode("", ""), //165
                        StringDecoder.decode("", ""), //166
                        StringDecoder.decode("", ""), //167
                        StringDecoder.decode("", ""), //168
                        StringDecoder.decode("", ""), //169
                        StringDecoder.decode("", ""), //170
                        StringDecoder.decode("", ""), //171
                        StringDecoder.decode("", ""), //172
                        StringDecoder.decode("", ""), //173
                        StringDecoder.decode("", ""), //174
                        StringDecoder.decode("", ""), //175
                        StringDecoder.decode("", ""), //176
                        StringDecoder.decode("", ""), //177
                        StringDecoder.decode("", ""), //178
                        StringDecoder.decode("", ""), //179
                        StringDecoder.decode("", ""), //180
                        StringDecoder.decode("", ""), //181
                        StringDecoder.decode("", ""), //182
                        StringDecoder.decode("", ""), //183
                        StringDecoder.decode("", ""), //184
                        StringDecoder.decode("", ""), //185
                        StringDecoder.decode("", ""), //186
                        StringDecoder.decode("", ""), //187
                        StringDecoder.decode("", ""), //188
                        StringDecoder.decode("", ""), //189
                        StringDecoder.decode("", ""), //190
                        StringDecoder.decode("", ""), //191
                        StringDecoder.decode("", ""), //192
                        StringDecoder.decode("", ""), //193
                        StringDecoder.decode("", ""), //194
                        StringDecoder.decode("", ""), //195
                        StringDecoder.decode("", ""), //196
                        StringDecoder.decode("", ""), //197
                        StringDecoder.decode("", ""), //198
                        StringDecoder.decode("", ""), //199
                        StringDecoder.decode("", ""), //200
                        StringDecoder.decode("", ""), //201
                        StringDecoder.decode("", ""), //202
                        StringDecoder.decode("", ""), //203
                        StringDecoder.decode("", ""), //204
                        StringDecoder.decode("", ""), //205
                        StringDecoder.decode("", ""), //206
                        StringDecoder.decode("", ""), //207
                        StringDecoder.decode("", ""), //208
                        StringDecoder.decode("", ""), //209
                        StringDecoder.decode("", ""), //210
                        StringDecoder.decode("", ""), //211
                        StringDecoder.decode("", ""), //212
                        StringDecoder.decode("", ""), //213
                        StringDecoder.decode("", ""), //214
                        StringDecoder.decode("", ""), //215
                        StringDecoder.decode("", ""), //216
                        StringDecoder.decode("", ""), //217
                        StringDecoder.decode("", ""), //218
                        StringDecoder.decode("", ""), //219
                        StringDecoder.decode("", ""), //220
                        StringDecoder.decode("", ""), //221
                        StringDecoder.decode("", ""), //222
                        StringDecoder.decode("", ""), //223
                        StringDecoder.decode("", ""), //224
                        StringDecoder.decode("", ""), //225
                        StringDecoder.decode("", ""), //226
                        StringDecoder.decode("", ""), //227
                        StringDecoder.decode("", ""), //228
                        StringDecoder.decode("", ""), //229
                        StringDecoder.decode("", ""), //230
                        StringDecoder.decode("", ""), //231
                        StringDecoder.decode("", ""), //232
                        StringDecoder.decode("", ""), //233
                        StringDecoder.decode("", ""), //234
                        StringDecoder.decode("", ""), //235
                        StringDecoder.decode("", ""), //236
                        StringDecoder.decode("", ""), //237
                        StringDecoder.decode("", ""), //238
                        StringDecoder.decode("", ""), //239
                        StringDecoder.decode("", ""), //240
                        StringDecoder.decode("", ""), //241
                        StringDecoder.decode("", ""), //242
                        StringDecoder.decode("", ""), //243
                        StringDecoder.decode("", ""), //244
                        StringDecoder.decode("", ""), //245
                        StringDecoder.decode("", ""), //246
                        StringDecoder.decode("", ""), //247
                        StringDecoder.decode("", ""), //248
                        StringDecoder.decode("", ""), //249
                        StringDecoder.decode("", ""), //250
                        StringDecoder.decode("", ""), //251
                        StringDecoder.decode("", ""), //252
                        StringDecoder.decode("", ""), //253
                        StringDecoder.decode("", ""), //254
                        StringDecoder.decode("", "")  //255
                };

    }


    /**
     * Decoding runs in decode, which subclasses can't change because it is final; they change only
     * how a matched segment becomes bytes, through toBytes.
     */
    public static class Decoder {

        /**
         * Static and shared by Decoder and all its subclasses; it is null until the first decode
         * call with non-empty input, and reassigning it changes what every decoder treats as an
         * escaped segment.
         */
        public static Pattern pattern;

        /**
         * Decodes the escape sequences found in {@code str}.
         *
         * @param str      The encoded text.
         * @param encoding The charset to be used.
         * @return The decoded string.
         * @throws java.io.UnsupportedEncodingException Thrown if the given encoding is
         *                                              not supported.
         */
        public final String decode(String str, String encoding)
                throws UnsupportedEncodingException {


            // This check comes before the pattern and the charset are used, so an unsupported
            // encoding is not reported for null or empty input.
            if ((str == null) || str.isEmpty()) {
                return str;
            }

            // Compiled on first use from the string returned by StringDecoder.decode and then
            // reused by every later call.
            if (pattern == null) {
                pattern = Pattern.compile(StringDecoder.decode("", ""));
            }

            Matcher matcher = pattern.matcher(str);
            StringBuilder sb = new StringBuilder(str.length());
            // start is where the next search begins and last is the end of the text already copied
            // to sb; both begin at 0.
            int start = 0;
            int last = 0;
            int pos;
            // find(start) resets the matcher and searches from start, so the loop stops at the
            // first search that finds no further match.
            while (matcher.find(start) && (start < str.length())) {
                MatchResult mr = matcher.toMatchResult();
                // pos marks the start of the match, and start moves to its end so the next search
                // resumes right after it.
                pos = mr.start();
                start = mr.end();
                // Copies the plain text between the end of the previous match and this one;
                // adjacent matches copy nothing.
                if (pos > last) {
                    sb.append(str.substring(last, pos));
                }
                try {
                    // Each match is turned into bytes and decoded on its own, so the bytes of one
                    // character have to lie within a single match.
                    byte[] bs = toBytes(str.substring(pos, start));
                    // Charset.forName throws its own unchecked exceptions for an unknown or
                    // illegal name; newDecoder reports malformed or unmappable input by throwing
                    // CharacterCodingException.
                    sb.append(Charset.forName(encoding).newDecoder()
                            .decode(ByteBuffer.wrap(bs)).toString());
                    // Moves last past the match only after it has decoded without error.
                    last = start;
                } catch (CharacterCodingException e) {
                    // A bad segment aborts the whole call, and the partial result in sb is
                    // discarded.
                    throw new UnsupportedEncodingException();
                }
            }
            // Appends whatever follows the last match, or the whole string when nothing matched.
            pos = str.length();
            if (pos > last) {
                sb.append(str.substring(last, pos));
            }
            return sb.toString();
        }

        /**
         * Removes every match of a regex taken from StringDecoder.decode from the segment and
         * passes the remainder to Base64Utils.decodeHex; EscapingDecoder overrides this and builds
         * on its result.
         */
        public byte[] toBytes(String segment) {
            return Base64Utils.decodeHex(segment
                    .replaceAll(StringDecoder.decode("", ""), ""));
        }
    }


}
