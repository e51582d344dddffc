/*
 * Reads key/value entries encoded in the names of zip entries inside an APK and serves them
 * through the Store interface. Construction keeps the file and calls load, which runs readEntries
 * once. readEntries walks every zip entry, keeps names that start with a decoded prefix and end
 * with one of two suffixes, and passes each one to parseEntry. The parsed entries are kept in a
 * map by key, and getString looks them up there.
 */
package app.codec;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.text.StringDecoder;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkChannelStore implements Store<Store> {
    public static final String channelSuffix = StringDecoder.decode(
            "",
            ""
    );

    public static final String legacySuffix = StringDecoder.decode(
            "",
            ""
    );

    public File file;

    public boolean initialized = false;
    /**
     * Filled only by load. An absent key makes getString return defVal.
     */
    public Map<String, Entry> entries = new HashMap<>();

    public ApkChannelStore() {
        this(ChannelUtils.getApkFile());
    }

    public ApkChannelStore(File file) {
        this.file = file;
        load();
    }

    public static class Entry {
        public String key;
        public String value;

        public Entry(String key, String value) {
            this.value = value;
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    @Override
    public String getString(String key, String defVal) {
        Entry entry = entries.get(key);
        if (entry == null) return defVal;
        return entry.getValue();
    }

    @Override
    public Store load() {
        if (initialized) return this;
        // The flag is set before reading, so a failed or empty read is never retried by a later
        // load call.
        initialized = true;
        List<Entry> parsed = readEntries(this.file);
        if (parsed != null)
            for (Entry entry : parsed) {
                // Entries are added in zip order, so for a duplicate key the later entry replaces
                // the earlier one.
                if (entry != null) entries.put(entry.getKey(), entry);
            }

        return this;
    }

    public static List<Entry> readEntries(File apkFile) {
        String unityPrefix = StringDecoder.decode("", "");
        List<Entry> channels = new ArrayList<>();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (!TextUtils.isEmpty(entryName) &&
                        entryName.startsWith(unityPrefix) &&
                        (entryName.endsWith(channelSuffix) || entryName.endsWith(legacySuffix))
                )
                {
                    Entry chan = parseEntry(entryName);
                    if (chan != null) {
                        channels.add(chan);
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            // This runs whether or not the scan failed. An IOException ends the scan early, and
            // the entries gathered so far are still returned.
            FileUtils.closeQuietly(zipFile);
        }
        return channels;
    }

    /**
     * Parses a zip entry name into a key/value entry, or returns null if it does not match.
     */
    public static Entry parseEntry(@NonNull String rawEntryName) {
        String entryName = FileUtils.getFileName(rawEntryName);
        if (TextUtils.isEmpty(entryName)) return null;
        // For a name ending in channelSuffix, everything before the suffix becomes the value,
        // stored under a fixed decoded key. If nothing is left after removing the suffix, the
        // result is null.
        if (entryName.endsWith(channelSuffix)) {
            String channel = entryName.substring(
                    0,
                    entryName.length() - channelSuffix.length()
            );
            if (TextUtils.isEmpty(channel)) return null;
            return new Entry(StringDecoder.decode("", ""), channel);
        } else {
            String entryNameNoExt;
            // Any other name is read as value.key.ext. The last dot drops the extension, and the
            // next last dot splits the value from the key. For example, "alpha.region.ext" gives
            // key "region" and value "alpha".
            String[] nameAndExt = splitAtLastDot(entryName);
            if (nameAndExt == null) return null;
            if (nameAndExt.length == 0) return null;
            entryNameNoExt = nameAndExt[0];
            String[] keyVal = splitAtLastDot(entryNameNoExt);
            if (keyVal == null) return null;
            String channel = keyVal[0];
            String key = keyVal[1];
            // A name with an empty value or key, such as ".region.ext", is rejected.
            if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(key)) return null;
            return new Entry(key, channel);
        }
    }

    /**
     * Returns null when there is no dot. Otherwise it returns two parts, either of which may be
     * empty; for example, "a.b." gives "a.b" and "".
     */
    public static String[] splitAtLastDot(String s) {
        int last = s.lastIndexOf('.');
        if (last < 0) return null;
        return new String[] {
                s.substring(0, last), s.substring(last + 1)
        };
    }
}
