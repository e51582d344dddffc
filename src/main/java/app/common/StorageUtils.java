/*
 * Answers storage questions through File, StatFs and Environment: whether a directory path is
 * usable, its total, free and used bytes, and which volumes serve as primary and secondary
 * storage. The size methods return 0 for any path that is empty, missing, not a directory or a
 * symlink, and the StorageResolver lookups use that 0 to reject candidates. StorageResolver keeps
 * static state. volumePaths is filled on a background thread by initVolumePaths through
 * getStorageVolumePaths. cachedPath and the scanning flag let findExternalStorage run its command
 * scan once, until refreshStoragePath clears the flag.
 */
package app.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.text.StringDecoder;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class StorageUtils {

    /**
     * Pass in a path and calculate whether it is legal
     */
    public static boolean isInvalidPath(String filePath) {
        // A null or empty path is invalid before any File is built.
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        File file = new File(filePath);
        boolean isSymlink = false;
        // If the symlink check throws IOException, the path is treated as not a symlink and judged
        // only on existing and being a directory.
        try {
            isSymlink = isSymlink(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Valid only when the path exists, is a directory and is not a symlink; a regular file
        // counts as invalid too.
        return !file.exists() || !file.isDirectory() || isSymlink;
    }

    /**
     * Pass in a path to get the remaining space
     */
    public static long getAvailableSize(String filePath) {
        if (isInvalidPath(filePath)) {
            return 0;
        }
        long result = 0;
        long blockSize = 0;
        try {
            // If StatFs throws, both values stay 0 and the product is 0. Example: 4096-byte blocks
            // with 1000 available give 4096000 bytes.
            StatFs statFs = new StatFs(filePath);
            blockSize = statFs.getBlockSizeLong();
            result = statFs.getAvailableBlocksLong();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result * blockSize;
    }

    /**
     * Get the path of the primary memory 
     */
    public static String getExternalStoragePath() {
        // A trailing separator is ensured so results compare equal to paths written with one; /x
        // becomes /x/.
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        if (!rootPath.endsWith(File.separator)) {
            rootPath += File.separator;
        }
        return rootPath;
    }

    /**
     * Get storage space based on file path
     */
    public static long getTotalSize(String filePath) {
        if (isInvalidPath(filePath)) {
            return 0;
        }
        long result = 0;
        long blockSize = 0;
        try {
            StatFs statFs = new StatFs(filePath);
            blockSize = statFs.getBlockSizeLong();
            result = statFs.getBlockCountLong();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result * blockSize;
    }

    /**
     * Get the used memory based on the path
     */
    public static long getUsedSize(String filePath) {
        // A total of 0, which covers invalid paths and StatFs failures, gives 0 without
        // subtracting. Example: total 8000 and available 3000 give 5000.
        long total = getTotalSize(filePath);
        return (total > 0) ? (total - getAvailableSize(filePath)) : 0;
    }

    @NonNull
    public static String[] getStorageVolumePaths(Context context) {
        String[] volumePaths = null;
        try {
            // The service name and the method name both come from StringDecoder. The method is
            // looked up and invoked by reflection, so a missing or failing method lands in the
            // catch and the result becomes an empty array.
            StorageManager storageManager = (StorageManager) context.getSystemService(StringDecoder.decode("", ""));
            Method getVolumePaths = storageManager.getClass().getMethod(StringDecoder.decode("", ""));
            volumePaths = (String[]) getVolumePaths.invoke(storageManager);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException | IllegalArgumentException e) {
            e.printStackTrace();

        }
        // Never returns null; any failure gives an empty array.
        return volumePaths != null ? volumePaths : new String[0];
    }

    /**
     * Passes the application context to the background task rather than the context given by the
     * caller.
     */
    public static void initVolumePaths(Context context) {
        Context appContext = context.getApplicationContext();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // volumePaths stays null until this task finishes, so findPrimaryStorage and
                // findSecondaryStorage skip their volume loops if they run earlier.
                StorageUtils.StorageResolver.initVolumes(appContext);
            }
        });
    }

    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        try {
            // Compares the current external storage state with a decoded constant, ignoring case;
            // an IllegalArgumentException leaves the result false.
            mounted = StringDecoder.decode("", "").equalsIgnoreCase(Environment.getExternalStorageState());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return mounted;
    }

    /**
     * Both paths get a trailing separator before an exact text comparison, so a/b and a/b/ match.
     * No canonicalisation is done, and a null or empty input never matches.
     */
    public static boolean isSamePath(String path1, String path2) {
        if (TextUtils.isEmpty(path1) || TextUtils.isEmpty(path2)) {
            return false;
        }
        if (!path1.endsWith(File.separator)) {
            path1 += File.separator;
        }
        if (!path2.endsWith(File.separator)) {
            path2 += File.separator;
        }
        return path1.equals(path2);
    }

    /**
     * The parent directory is resolved to canonical form first, so only the last path element is
     * tested: if its canonical file differs from its absolute file, that element is a link. A null
     * file throws NullPointerException.
     */
    public static boolean isSymlink(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException(StringDecoder.decode("", ""));
        }
        File fileInCanonicalDir;
        if (file.getParent() == null) {
            fileInCanonicalDir = file;
        } else {
            File canonicalDir = file.getParentFile().getCanonicalFile();
            fileInCanonicalDir = new File(canonicalDir, file.getName());
        }

        return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
    }

    public static class StorageResolver {

        /**
         * Set by initVolumes; null before it runs.
         */
        public static String[] volumePaths;

        /**
         * Last path accepted by the scan, stored with a trailing separator; empty means nothing
         * has been found yet.
         */
        public static String cachedPath = "";

        /**
         * Only refreshStoragePath resets this, so one scan runs per refresh.
         */
        public static boolean scanning;

        /**
         * Checks are made in order. If isMounted is true, cachedPath is returned as it is.
         * Otherwise a non-empty cachedPath is rechecked, and an empty string is returned if it no
         * longer exists or reports size 0. Otherwise, if no scan has started yet, the command scan
         * runs.
         */
        public static String findExternalStorage() {
            if (isMounted()) {
                return cachedPath;
            }
            if (!TextUtils.isEmpty(cachedPath)) {
                File file = new File(cachedPath);
                long totalSize = getTotalSize(cachedPath);
                if (totalSize == 0 || !file.exists()) {
                    return "";
                }
                return cachedPath;
            }
            if (scanning) {
                return cachedPath;
            }
            // Set before the scan starts, so calls made during or after it return the current
            // cachedPath instead of starting another scan.
            scanning = true;
            String primaryPath = findPrimaryStorage();
            // The primary volume's total is kept so a candidate with exactly the same size is
            // skipped.
            long primarySize = getTotalSize(primaryPath);
            Runtime runtime = Runtime.getRuntime();
            Process process = null;
            try {
                // Scan the command output for another readable and writable volume
                process = runtime.exec(StringDecoder.decode("", ""));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String lineStr;
                while ((lineStr = bufferedReader.readLine()) != null) {
                    Logger.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + lineStr);
                    // Each output line is split into fields, and any field starting with either
                    // decoded prefix becomes a candidate mount path.
                    String[] record = lineStr.split(StringDecoder.decode("", ""));
                    for (int i = 0; i < record.length; i++) {
                        String element = record[i].trim();
                        if (element.startsWith(StringDecoder.decode("", "")) || element.startsWith(StringDecoder.decode("", ""))) {
                            // Strips every trailing occurrence of the decoded suffix before the
                            // path is compared.
                            while (element.endsWith(StringDecoder.decode("", ""))) {
                                element = element.substring(0, element.length() - 1);
                            }
                            // A candidate is kept only if it differs from the primary path and
                            // from the excluded decoded value, has a nonzero size that differs
                            // from the primary's, is not a symlink, and can be read and written. A
                            // later match overwrites an earlier one, so the last qualifying field
                            // wins.
                            if (!isSamePath(primaryPath, element) && !StringDecoder.decode("", "").equals(element)) {
                                long size = getTotalSize(element);
                                if (size > 0 && size != primarySize) {
                                    File mountPoint = new File(element);
                                    // An IOException from isSymlink leaves the whole scan through
                                    // the catch below, and cachedPath keeps whatever value it
                                    // held.
                                    if (!isSymlink(mountPoint) && mountPoint.exists() && mountPoint.canRead() && mountPoint.canWrite()) {
                                        cachedPath = withTrailingSeparator(element);
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // destroy also closes the process streams the reader reads
                if (process != null) {
                    process.destroy();
                }
            }
            return cachedPath;
        }

        /**
         * When the external storage directory lacks the decoded ending, a candidate is built by
         * appending a decoded suffix. It gives an empty string if storage is mounted or the
         * candidate reports size 0. If no candidate was built, the volumePaths loop below is
         * searched instead.
         */
        public static String findPrimaryStorage() {
            String path = "";
            String external = Environment.getExternalStorageDirectory().getPath();
            if (!external.endsWith(StringDecoder.decode("", ""))) {
                String mntStoragePath = external + StringDecoder.decode("", "");
                if (isMounted()) {
                    return "";
                }
                long total = getTotalSize(mntStoragePath);
                if (total == 0) {
                    return "";
                }
                path = mntStoragePath;
            }

            if (TextUtils.isEmpty(path) && (volumePaths != null) && (volumePaths.length > 0)) {
                for (int i = 0, length = volumePaths.length; i < length; i++) {
                    String volumePath = volumePaths[i];
                    volumePath = withTrailingSeparator(volumePath);
                    // The isEmpty(path) test makes the first qualifying volume win; later volumes
                    // are still visited but ignored.
                    if (TextUtils.isEmpty(path) && volumePath.contains(StringDecoder.decode("", ""))) {
                        long size = getTotalSize(volumePath);
                        if (size != 0) {
                            path = volumePath;
                        }
                    }
                }
            }
            return path;
        }

        /**
         * Starts from findExternalStorage. Only when that is empty does it search volumePaths for
         * one that contains neither decoded marker, exists and has a nonzero size; the first such
         * volume is kept.
         */
        public static String findSecondaryStorage() {
            String path = findExternalStorage();
            if (TextUtils.isEmpty(path) && (volumePaths != null) && (volumePaths.length > 0)) {
                for (String volumePath : volumePaths) {
                    volumePath = withTrailingSeparator(volumePath);
                    if (TextUtils.isEmpty(path)) {
                        if (!volumePath.contains(StringDecoder.decode("", ""))) {
                            if (!volumePath.contains(StringDecoder.decode("", ""))) {
                                File mountPoint = new File(volumePath);
                                long totalSize = getTotalSize(volumePath);
                                if (totalSize != 0 && mountPoint.exists()) {
                                    path = volumePath;
                                }
                            }
                        }
                    }
                }
            }

            return path;
        }

        /**
         * Clearing the flag allows a new scan, but findExternalStorage still returns early when
         * storage is mounted or cachedPath is non-empty.
         */
        public static void refreshStoragePath() {
            scanning = false;
            findExternalStorage();
        }

        public static boolean isMounted() {
            boolean mounted = false;
            try {
                mounted = StringDecoder.decode("", "").equalsIgnoreCase(Environment.getExternalStorageState());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return mounted;
        }

        @NonNull
        public static String withTrailingSeparator(String path) {
            if (!path.endsWith(StringDecoder.decode("", ""))) {
                path += StringDecoder.decode("", "");
            }
            return path;
        }

        public static void initVolumes(Context context) {
            volumePaths = getStorageVolumePaths(context);
        }

    }

}
