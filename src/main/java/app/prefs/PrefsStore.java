/*
 * Gives one private preferences file a string get and put, with each put saved through its own
 * editor, asynchronously where the platform allows.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Wraps one named SharedPreferences file, opened in private mode, for reading and writing strings.
 */
public class PrefsStore {
    private String prefsName = null;
    private SharedPreferences prefs = null;

    public PrefsStore(String _prefsName, Context context) {
        open(_prefsName, context, Context.MODE_PRIVATE);
    }

    /**
     * From API 9 on, apply updates the in-memory values at once and writes the file in the
     * background; older releases only have commit, which writes synchronously on the calling
     * thread.
     */
    private void applyOrCommit(SharedPreferences.Editor e) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            e.apply();
        } else {
            e.commit();
        }
    }

    private void open(String _prefsName, Context context, int mode) {
        prefsName = _prefsName;
        prefs = context.getSharedPreferences(prefsName, mode);
    }
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
    public void putString(String key, String value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, value);
        applyOrCommit(e);
    }
}
