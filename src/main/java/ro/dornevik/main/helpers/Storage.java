/*
 * Wraps the default shared preferences file in typed getters and setters. Each put opens its own
 * editor and ends with apply. Objects go through one Gson instance as JSON strings, so getObject
 * can read back only what putObject wrote under that key.
 */
package ro.dornevik.main.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * The app's key-value store, on its default shared preferences. Objects are kept as their Gson JSON;
 * a null value removes the key.
 */
public class Storage {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public Storage(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory copy at once, so a following get sees the value, and writes
        // to disk in the background without reporting failure.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // Text stored under the key by putString that is not JSON for type makes Gson throw.
        return json == null ? null : gson.fromJson(json, type);
    }

    public void putObject(String key, Object value) {
        preferences.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }
}
