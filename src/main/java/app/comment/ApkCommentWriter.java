/*
 * Replaces the comment after the zip end-of-central-directory record. The file is cut back to the
 * record's end, the record's 16-bit comment length is rewritten and the new bytes are appended.
 * Removal writes an empty comment.
 */
package app.comment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Writes or removes the channel data kept in the comment of an APK's zip end-of-central-directory record.
 * lowMemory asks for an edit in place, without a copy of the file in memory; the comment sits at the
 * file's end, so the edit is always done in place.
 */
public class ApkCommentWriter {

    public static void writeComment(File apkFile, String comment, boolean lowMemory) throws IOException {
        setComment(apkFile, comment.getBytes(StandardCharsets.UTF_8));
    }

    public static void removeComment(File apkFile, boolean lowMemory) throws IOException {
        setComment(apkFile, new byte[0]);
    }

    static void setComment(File apkFile, byte[] comment) throws IOException {
        // The length field is an unsigned 16-bit value. The (short) cast keeps the bits, so 65535
        // is stored as 0xffff and read back as 65535. The limit counts UTF-8 bytes, not
        // characters.
        if (comment.length > 0xffff) throw new IOException();
        try (RandomAccessFile raf = new RandomAccessFile(apkFile, "rw")) {
            long end = ApkCommentReader.findEocd(raf) + ApkCommentReader.EOCD_SIZE;
            raf.setLength(end);
            raf.seek(end - 2);
            raf.writeShort(Short.reverseBytes((short) comment.length));
            raf.write(comment);
        }
    }
}
