// Stands in for the channel library's com.leon.channel.common.V1SchemeUtil (not served): channel text kept in
// the comment of a v1-signed APK's zip End Of Central Directory record.
package com.leon.channel.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class V1SchemeUtil {
    private static final int EOCD_MAGIC = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    // Whether the file is a v1-signed APK: META-INF/MANIFEST.MF and a META-INF/*.SF signature file
    public static boolean containV1Signature(File file) {
        boolean manifest = false;
        boolean signature = false;
        try (ZipFile zip = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.equals("META-INF/MANIFEST.MF")) {
                    manifest = true;
                } else if (name.startsWith("META-INF/") && name.endsWith(".SF") && name.indexOf('/', 9) < 0) {
                    signature = true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return manifest && signature;
    }

    // Reads the channel text from the zip comment
    public static String readChannel(File file) throws IOException {
        // The whole comment is taken as the channel, with no check. The channel library frames the
        // channel with its length and a marker, and reads only a comment framed that way.
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long start = findEocd(raf) + EOCD_SIZE;
            byte[] comment = new byte[(int) (raf.length() - start)];
            raf.seek(start);
            raf.readFully(comment);
            return new String(comment, StandardCharsets.UTF_8);
        }
    }

    // Removes the zip comment
    public static void removeChannelByV1(File file) throws IOException {
        setComment(file, new byte[0]);
    }

    // Writes the channel text as the zip comment
    public static void writeChannel(File file, String channel) throws IOException {
        setComment(file, channel.getBytes(StandardCharsets.UTF_8));
    }

    private static void setComment(File file, byte[] comment) throws IOException {
        if (comment.length > 0xffff) throw new IOException();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long start = findEocd(raf) + EOCD_SIZE;
            raf.setLength(start);
            raf.seek(start - 2);
            raf.writeShort(Short.reverseBytes((short) comment.length));
            raf.write(comment);
        }
    }

    // Offset of the EOCD record: its magic, searching backwards, with a comment length reaching the end of the file
    private static long findEocd(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        long min = Math.max(0, length - EOCD_SIZE - 0xffff);
        for (long pos = length - EOCD_SIZE; pos >= min; pos--) {
            raf.seek(pos);
            if (Integer.reverseBytes(raf.readInt()) != EOCD_MAGIC) continue;
            raf.seek(pos + 20);
            int commentLength = Short.reverseBytes(raf.readShort()) & 0xffff;
            if (pos + EOCD_SIZE + commentLength == length) return pos;
        }
        throw new IOException();
    }
}
