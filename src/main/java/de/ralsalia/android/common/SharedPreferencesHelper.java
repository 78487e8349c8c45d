package de.ralsalia.android.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives access to one named, private SharedPreferences file.
 */
public class SharedPreferencesHelper {

    private final SharedPreferences preferences;

    public SharedPreferencesHelper(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
