/*
 * Wraps one private SharedPreferences file opened by name. Its typed getters return the given
 * default when a key is absent, and its savers write one key per call.
 */
package ru.pelvaFen.helpers.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file. Saving a null string removes the key.
 */
public class PrefHelper {

    private final SharedPreferences mPrefs;

    public PrefHelper(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app. Every PrefHelper made with the
        // same name shares one SharedPreferences instance.
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void saveInt(String key, int value) {
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after sees the new value.
        mPrefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    public void saveLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void saveString(String key, String value) {
        // A null value removes the key, so the next getString returns its default.
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void saveBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }
}
