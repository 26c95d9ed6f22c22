/*
 * Wraps one private SharedPreferences file, obtained through newInstance with a name. Each save or
 * remove call commits a single key with apply. That updates the in-memory values at once and
 * writes to disk in the background. Reads return the given default when the key is absent.
 */
package com.wa.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named SharedPreferences file.
 */
public class WASharedPrefHelper {

    private final SharedPreferences mPrefs;

    private WASharedPrefHelper(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static WASharedPrefHelper newInstance(Context context, String name) {
        return new WASharedPrefHelper(context, name);
    }

    public void saveString(String key, String value) {
        // apply does not report failure, so a lost write is not signalled to the caller.
        mPrefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void saveInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void saveLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    public void remove(String key) {
        // Removing a key that is absent leaves the file unchanged.
        mPrefs.edit().remove(key).apply();
    }

    public Map<String, ?> getAll() {
        return mPrefs.getAll();
    }
}
