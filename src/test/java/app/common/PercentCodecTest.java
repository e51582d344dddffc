/*
 * Tests three things on small literal inputs: hex decoding in Base64Utils, the escaping decoder in
 * PercentCodec.Codecs, and query building in UrlParams.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.Base64Utils;

@RunWith(RobolectricTestRunner.class)
public class PercentCodecTest {

    @Test
    public void hexSegmentsDecodeInEitherCaseAndBadHexGivesNull() {
        assertArrayEquals("Hello".getBytes(StandardCharsets.US_ASCII), Base64Utils.decodeHex("48656c6C6F"));
        // An odd digit count and a non-hex character each make decodeHex return null rather than a
        // partial array.
        assertNull(Base64Utils.decodeHex("486"));
        assertNull(Base64Utils.decodeHex("4g"));
    }

    @Test
    public void controlBytesAreEscapedAsUpperCaseHex() {
        byte[] out = new PercentCodec.Codecs.EscapingDecoder().toBytes("0a411f");
        // 0a and 1f are control bytes and become %0A and %1F, while 41 is the printable A and
        // passes through unchanged.
        assertArrayEquals("%0AA%1F".getBytes(StandardCharsets.US_ASCII), out);
    }

    /** URL building: appendQuery encodes the values; a caller asking for no encoding gets them as given. */
    @Test
    public void queryValuesAreEncodedOnlyWhenAsked() {
        Map<String, String> params = Collections.singletonMap("q", "a b&c");
        // separators are hidden (blank) constants here
        assertEquals("q" + UrlParams.encodeDefault("a b&c"), UrlParams.appendQuery("", params));
        // With false, the value a b&c is appended as given, space and ampersand included.
        assertEquals("qa b&c", UrlParams.appendEntries("", params.entrySet(), false));
    }
}
