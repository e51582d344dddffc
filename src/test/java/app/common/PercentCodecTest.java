package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.Base64Utils;

@RunWith(RobolectricTestRunner.class)
public class PercentCodecTest {

    @Test
    public void hexSegmentsDecodeInEitherCaseAndBadHexGivesNull() {
        assertArrayEquals("Hello".getBytes(StandardCharsets.US_ASCII), Base64Utils.decodeSafe("48656c6C6F"));
        assertNull(Base64Utils.decodeSafe("486"));
        assertNull(Base64Utils.decodeSafe("4g"));
    }

    @Test
    public void controlBytesAreEscapedAsUpperCaseHex() {
        byte[] out = new PercentCodec.Codecs.UrlEncoder().toBytes("0a411f");
        assertArrayEquals("%0AA%1F".getBytes(StandardCharsets.US_ASCII), out);
    }
}
