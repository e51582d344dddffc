/*
 * Finds a zip end-of-central-directory record by scanning backwards from the file's end, then
 * reads the bytes after it as a UTF-8 comment. The writer and the signing-block check both find
 * the record through findEocd.
 */
package app.comment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel data kept in the comment of an APK's zip end-of-central-directory record.
 */
public class ApkCommentReader {
    public static final int EOCD_SIZE = 22;
    public static final int EOCD_MAGIC = 0x06054b50;

    public static String readComment(File apkFile) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(apkFile, "r")) {
            long eocd = findEocd(raf);
            // This equals the record's own comment length field, because findEocd only accepts a
            // record whose comment ends the file.
            int len = (int) (raf.length() - eocd - EOCD_SIZE);
            byte[] comment = new byte[len];
            raf.seek(eocd + EOCD_SIZE);
            raf.readFully(comment);
            return new String(comment, StandardCharsets.UTF_8);
        }
    }

    /** Offset of the end-of-central-directory record: its magic, with a comment length reaching the file's end. */
    public static long findEocd(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        // A comment holds at most 0xffff bytes, so the record can start no earlier than that many
        // bytes plus its own 22 before the end. A file shorter than 22 bytes never enters the loop
        // and throws.
        long min = Math.max(0, length - EOCD_SIZE - 0xffff);
        for (long pos = length - EOCD_SIZE; pos >= min; pos--) {
            raf.seek(pos);
            if (Integer.reverseBytes(raf.readInt()) != EOCD_MAGIC) continue;
            raf.seek(pos + 20);
            int commentLen = Short.reverseBytes(raf.readShort()) & 0xffff;
            // A match counts only when the record plus its comment ends exactly at the file's end.
            // This skips magic bytes that merely occur inside comment data. For example, with
            // length 1000 and no comment, pos 978 passes because 978 + 22 + 0 = 1000.
            if (pos + EOCD_SIZE + commentLen == length) return pos;
        }
        throw new IOException();
    }
}
