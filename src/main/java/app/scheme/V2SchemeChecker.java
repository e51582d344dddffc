/*
 * Reads the central directory offset from the end-of-central-directory record and compares the 16
 * bytes just before it with the signing block magic. Any failure, including a missing record or a
 * short read, yields false.
 */
package app.scheme;

import app.comment.ApkCommentReader;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Tells whether an APK carries an APK Signing Block (v2 scheme) just before its central directory.
 */
public class V2SchemeChecker {
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    public static boolean check(File apkFile) {
        try (RandomAccessFile raf = new RandomAccessFile(apkFile, "r")) {
            long eocd = ApkCommentReader.findEocd(raf);
            raf.seek(eocd + 16);
            // Offset 16 of the record holds the offset as an unsigned little-endian 32-bit value.
            // The mask widens it to a long without a sign.
            long cdOffset = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
            if (cdOffset < MAGIC.length) return false;
            byte[] magic = new byte[MAGIC.length];
            raf.seek(cdOffset - MAGIC.length);
            raf.readFully(magic);
            return Arrays.equals(magic, MAGIC);
        } catch (Exception e) {
            return false;
        }
    }
}
