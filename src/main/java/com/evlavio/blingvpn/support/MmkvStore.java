/*
 * Wraps two MMKV key-value stores behind typed get and put methods. The single instance
 * initializes MMKV and opens one single-process store and one multi-process store. The
 * isMainProcess flag of each call picks which store is read or written, and the two stores hold
 * separate keys.
 */
package com.evlavio.blingvpn.support;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.util.Set;

public class MmkvStore {

    private static MmkvStore instance = null;

    private MMKV mainStore = null;

    private MMKV multiStore = null;


    private MmkvStore(Context context) {

        // MMKV.initialize must run before mmkvWithID, so these steps cannot be reordered.
        MMKV.initialize(context);

        mainStore = MMKV.mmkvWithID("main_process", MMKV.SINGLE_PROCESS_MODE);
        multiStore = MMKV.mmkvWithID("multi_process", MMKV.MULTI_PROCESS_MODE);
    }

    public static synchronized MmkvStore getInstance(Context context) {
        if (instance == null) {
            instance = new MmkvStore(context.getApplicationContext());
        }
        return instance;
    }


    private MMKV pickStore(boolean isMainProcess) {
        // The flag only selects a store and nothing checks the calling process. Example:
        // putInt(true, "k", 5) then getInt(false, "k", 0) returns 0 unless the multi-process store
        // also holds k.
        if (isMainProcess) {
            return mainStore;
        }
        return multiStore;
    }


    public int getInt(boolean isMainProcess, String key, int defValue) {
        // The default comes back when the key is absent from the chosen store.
        return pickStore(isMainProcess).decodeInt(key, defValue);
    }

    public long getLong(boolean isMainProcess, String key, long defValue) {
        return pickStore(isMainProcess).decodeLong(key, defValue);
    }

    public String getString(boolean isMainProcess, String key, String defValue) {
        return pickStore(isMainProcess).decodeString(key, defValue);
    }

    public Set<String> getStringSet(boolean isMainProcess, String key, Set<String> defValues) {
        return pickStore(isMainProcess).decodeStringSet(key, defValues);
    }


    public boolean putInt(boolean isMainProcess, String key, int value) {
        return pickStore(isMainProcess).encode(key, value);
    }

    public boolean putLong(boolean isMainProcess, String key, long value) {
        return pickStore(isMainProcess).encode(key, value);
    }

    public boolean putString(boolean isMainProcess, String key, String value) {
        return pickStore(isMainProcess).encode(key, value);
    }

    public boolean putStringSet(boolean isMainProcess, String key, Set<String> value) {
        return pickStore(isMainProcess).encode(key, value);
    }
}
