/*
 * Singleton over one private SharedPreferences file named FastSave. init builds the instance and
 * getInstance hands it out, throwing FastException until init has run. A second init replaces the
 * instance, and every later call uses the new one.
 */
package com.welbetro.news.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage in SharedPreferences, started once by the Application.
 */
public class FastSave {

    private static FastSave instance;
    private final SharedPreferences preferences;

    private FastSave(Context context) {
        preferences = context.getSharedPreferences("FastSave", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new FastSave(context);
    }

    public static FastSave getInstance() {
        if (instance == null) {
            throw new FastException("FastSave is not started: call FastSave.init(context) first");
        }
        return instance;
    }

    public void saveString(String key, String value) {
        // apply writes to disk in the background, while getString sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null for a key that was never saved.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
