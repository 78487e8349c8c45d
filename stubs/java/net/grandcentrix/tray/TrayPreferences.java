// Stand-in for the Tray library (net.grandcentrix.tray), which no registry serves: see the README.
// It keeps each module's values for real, as strings in a private SharedPreferences file of its own.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;

/**
 * A named module of key/value preferences. Values of any type are stored as their string form and
 * parsed when read.
 */
public class TrayPreferences {

    private final String module;
    private final SharedPreferences store;

    public TrayPreferences(Context context, String module, int version) {
        this.module = module;
        this.store = context.getSharedPreferences("tray_" + module, Context.MODE_PRIVATE);
    }

    public String getName() {
        return module;
    }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        String value = store.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long getLong(String key) throws ItemNotFoundException {
        String value = store.getString(key, null);
        if (value == null) throw new ItemNotFoundException("nothing stored under " + key + " in " + module);
        return Long.parseLong(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = store.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public boolean put(String key, String value) {
        // Storing null removes the key, so a later read gets the default again.
        return store.edit().putString(key, value).commit();
    }

    public boolean put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean remove(String key) {
        return store.edit().remove(key).commit();
    }
}
