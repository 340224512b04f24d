// Replacement for MMKV, whose native library does not load on the JVM: each store is a small
// properties file under the app's files directory, written on every change. Numbers are kept as
// numbers, so a value written as a long reads back as an int and the other way round.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static File rootDir = null;
    private static final Map<String, MMKV> stores = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv");
        rootDir.mkdirs();
        return rootDir.getAbsolutePath();
    }

    /**
     * The mode is ignored here: one instance per file path is shared within this JVM only, while
     * MMKV's MULTI_PROCESS_MODE shares a store between processes.
     */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("MMKV not initialized");
        }
        File file = new File(rootDir, mmapID);
        MMKV store = stores.get(file.getAbsolutePath());
        if (store == null) {
            store = new MMKV(file);
            stores.put(file.getAbsolutePath(), store);
        }
        return store;
    }

    /**
     * Each change rewrites the whole properties file at once, unlike MMKV's memory-mapped writes.
     */
    private synchronized boolean put(String key, String value) {
        values.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private synchronized String get(String key, char type) {
        String value = values.getProperty(key);
        return value != null && value.charAt(0) == type ? value.substring(1) : null;
    }

    public boolean encode(String key, int value) {
        return put(key, "n" + value);
    }

    public boolean encode(String key, long value) {
        return put(key, "n" + value);
    }

    public boolean encode(String key, String value) {
        return put(key, "s" + value);
    }

    public boolean encode(String key, Set<String> value) {
        return put(key, "S" + String.join("\n", value));
    }

    public int decodeInt(String key, int defaultValue) {
        return (int) decodeLong(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        String value = get(key, 'n');
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public String decodeString(String key, String defaultValue) {
        String value = get(key, 's');
        return value == null ? defaultValue : value;
    }

    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        String value = get(key, 'S');
        if (value == null) {
            return defaultValue;
        }
        return value.isEmpty() ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(value.split("\n")));
    }
}
