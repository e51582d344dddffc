/*
 * Tests that a channel string written into an APK is read back the way the app reads it. The apk
 * helper builds zip files in a temporary folder. It can insert an APK Signing Block so that
 * V2SchemeChecker sees a v2-signed file. readAsApp points ChannelUtils.Holder's shared stores at
 * that file and asks CustomInfoManager for the channel. The @After method puts back the stores
 * captured at construction, so later tests see the app's own ones.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.custom.CustomInfoManager;
import app.scheme.V2SchemeChecker;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A small zip with the given entries; v2 puts an empty APK Signing Block before the central directory. */
    private File apk(boolean v2, String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        byte[] data = bytes.toByteArray();
        if (v2) {
            // A zip with no comment ends in its 22-byte End of Central Directory record, and
            // offset 16 of that record (length - 6) holds the central directory's start offset,
            // read little-endian.
            int cd = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(data.length - 6);
            // The 32 bytes are a size field, no id-value pairs, the repeated size and the 16-byte
            // magic; both sizes are 24, the block's length without its leading 8-byte size field.
            ByteBuffer block = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(24).putLong(24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            signed.write(data, 0, cd);
            signed.write(block.array());
            signed.write(data, cd, data.length - cd);
            data = signed.toByteArray();
            // The central directory now starts 32 bytes later, so the End of Central Directory
            // offset is patched; unpatched, a zip reader would look for the directory where the
            // signing block now sits.
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length - 6, cd + 32);
        }
        File file = tmp.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Captured when JUnit builds the instance, which happens before each test swaps the stores, so
     * restoreAppStores has the app's originals to put back.
     */
    private final JsonFileStore appFileStore = ChannelUtils.Holder.fileStore;
    private final ApkChannelStore appApkStore = ChannelUtils.Holder.apkStore;

    @After
    public void restoreAppStores() {
        ChannelUtils.Holder.fileStore = appFileStore;
        ChannelUtils.Holder.apkStore = appApkStore;
    }

    private String readAsApp(File apk) {
        // Both shared stores must point at the same file, since the channel lookup through
        // CustomInfoManager reads through them.
        ChannelUtils.Holder.fileStore = new JsonFileStore(apk);
        ChannelUtils.Holder.apkStore = new ApkChannelStore(apk);
        // the app reads its channel through CustomInfoManager (device report, SDK start)
        return CustomInfoManager.getInstance().getCustomInfo();
    }

    @Test
    public void channelWrittenIntoV2ApkIsReadBack() throws Exception {
        File apk = apk(true, "classes.dex", "META-INF/CERT.RSA");
        assertTrue(V2SchemeChecker.check(apk));

        ChannelUtils.writeChannel(apk, "ch-7");

        assertEquals("ch-7", readAsApp(apk));
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("classes.dex", new String(zip.getInputStream(zip.getEntry("classes.dex")).readAllBytes()));
            // The channel ends up as a JSON object in the zip comment under the blank key, and the
            // entries stay readable.
            assertEquals("{\"\":\"ch-7\"}", zip.getComment());
        }
    }

    @Test
    public void channelWrittenIntoV1ApkIsReadBack() throws Exception {
        File apk = apk(false, "META-INF/MANIFEST.MF", "META-INF/CERT.SF", "classes.dex");
        assertEquals(false, V2SchemeChecker.check(apk));

        ChannelUtils.writeChannel(apk, "ch-1");
        // Writing twice checks that the second value is the one loadStore returns.
        ChannelUtils.writeChannel(apk, "ch-2");

        assertEquals("ch-2", ChannelUtils.loadStore(apk).getString(ChannelUtils.channelKey, null));
    }

    @Test
    public void unsignedApkIsNotWrittenAndFallsBackToMetaInfEntry() throws Exception {
        // Only a META-INF/chan42 entry, with neither v1 signature entries nor a signing block, so
        // the test expects writeChannel to leave the zip comment unset.
        File apk = apk(false, "META-INF/chan42");

        ChannelUtils.writeChannel(apk, "ch-9");

        try (ZipFile zip = new ZipFile(apk)) {
            // ZipFile.getComment returns null when the file has no comment, which shows nothing
            // was written.
            assertNull(zip.getComment());
        }
        // with blank suffixes every entry names a channel under the blank key
        assertEquals("chan42", readAsApp(apk));
    }
}
