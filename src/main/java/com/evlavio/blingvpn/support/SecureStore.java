/*
 * Gives single-instance access to a PrefsStore named after the service process, exposing only
 * string get and put.
 */
package com.evlavio.blingvpn.support;

import android.content.Context;

import com.evlavio.blingvpn.constant.ProcessConstants;

import app.prefs.PrefsStore;

public class SecureStore {

    private static SecureStore instance = null;

    private PrefsStore store = null;


    private SecureStore(Context context) {
        store = new PrefsStore(ProcessConstants.serviceProcessName, context);
    }

    public static synchronized SecureStore getInstance(Context context) {
        // A null context returns null without creating the instance, so callers must check the
        // result; once the instance exists, later contexts are ignored.
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new SecureStore(context.getApplicationContext());
        }
        return instance;
    }


    public String getString(String key, String def) {
        return store.getString(key, def);
    }

    public void putString(String key, String value) {
        store.putString(key, value);
    }
}
