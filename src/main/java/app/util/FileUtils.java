/*
 * Static file and asset helpers that catch I/O errors, print them, and return null or false.
 * readFile and readFileInto open a file and hand the stream to readStream, which appends decoded
 * text to a caller's buffer; readAsset reads an asset through AppContext's resolved context.
 * writeFile creates missing parent directories with getParentPath and ensureDir before writing.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Null is ignored and close failures are only printed, so callers can use it freely in finally
     * blocks.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }

        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getFileName(String fullPath) {
        if(FileUtils.isBlank(fullPath)) {
            return fullPath;
        }

        int i = fullPath.lastIndexOf(File.separatorChar);
        // Example: "/data/a.json" gives "a.json"; "/data/" has its separator last, so the path is
        // returned whole.
        if((i >= 0) && (i+1 < fullPath.length())) {
            fullPath = fullPath.substring(i+1);
        }

        return fullPath;
    }

    public static String getParentPath(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return fullPath;
        }

        int lastSep = fullPath.lastIndexOf(File.separator);
        // Example: "/data/a.json" gives "/data"; "a.json" gives ""; "/a.json" also gives ""
        // because the separator sits at index 0.
        if (lastSep == -1) {
            return "";
        }

        return fullPath.substring(0, lastSep);
    }

    public static boolean isBlank(final String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }

        int strLen = str.length();

        for (int i = 0; i < strLen; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public static boolean createParentDirs(String fullPath) {
        String parentDir = getParentPath(fullPath);
        // A path with no parent part, such as a bare name or one directly under the root, returns
        // false without touching the disk.
        if (TextUtils.isEmpty(parentDir)) {
            return false;
        }

        return ensureDir(new File(parentDir));
    }

    public static boolean ensureDir(File f) {
        if(f == null) return false;
        // False when the path exists as a file, since mkdirs then fails too.
        if((f.exists() && f.isDirectory()) || f.mkdirs()) {
            return true;
        }

        return false;
    }

    public static String readFile(File f, String charsetName) {
        StringBuilder buffer = new StringBuilder();
        buffer = readFileInto(f, charsetName, buffer);
        if(buffer != null) return buffer.toString();
        else return null;
    }

    public static StringBuilder readFileInto(File f, String charsetName, @NonNull StringBuilder buffer) {
        FileInputStream fis = null;

        try {
            // A missing file leaves fis null, which readStream turns into a null result.
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            // ignore
        }

        return readStream(fis, charsetName, buffer, true);
    }

    public static String readAsset(String assetFileName) {
        String result = null;

        InputStream is = null;
        if (!TextUtils.isEmpty(assetFileName)) {
            try {
                is = AppContext.getResolvedContext().getAssets().open(assetFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (is != null) {
            InputStreamReader isr = null;
            StringBuilder result_buffer = new StringBuilder();

            try {
                // Uses the platform default charset, unlike readStream which is given one.
                isr = new InputStreamReader(is);
                char[] temp = new char[1024];
                int n = 0;
                while ((n = isr.read(temp, 0, temp.length)) > 0) {
                    result_buffer.append(temp, 0, n);
                }
                // Assigned only after the whole asset is read, so an IOException mid-read returns
                // null.
                result = result_buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(isr);
                closeQuietly(is);
            }
        }

        return result;
    }

    public static StringBuilder readStream(InputStream is, String charsetName, @NonNull StringBuilder buffer, boolean closeStream) {
        if (is == null) {
            return null;
        }

        InputStreamReader isr = null;
        try {
            // An unsupported charset throws UnsupportedEncodingException, an IOException, so it
            // also yields null; text already appended stays in the caller's buffer.
            isr = new InputStreamReader(is, charsetName);
            char[] temp = new char[1024];
            int n = 0;
            while ((n = isr.read(temp, 0, temp.length)) > 0) {
                buffer.append(temp, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(isr);
            if (closeStream) {
                closeQuietly(is);
            }
        }

        return buffer;
    }

    public static boolean writeFile(String filePath, String content, boolean append) {
        // Empty or null content returns false before any file or directory is created.
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        FileWriter fw = null;
        try {
            // Its result is ignored; a directory that still does not exist makes the FileWriter
            // throw and the method return false.
            createParentDirs(filePath);
            fw = new FileWriter(filePath, append);
            fw.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fw);
        }

        return false;
    }
}
