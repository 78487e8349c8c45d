package de.ralsalia.android.common;

import android.content.SharedPreferences;

import java.util.Properties;

/**
 * A configuration whose values can be overridden at run time. Overrides are kept in the given
 * SharedPreferences and win over the delegate's values; keys without an override fall back to the
 * delegate.
 */
public class PreferencesOverrideConfiguration extends Configuration {

    private final Configuration delegate;
    private final SharedPreferences overrides;

    public PreferencesOverrideConfiguration(Configuration delegate, SharedPreferences overrides) {
        super(new Properties());
        Assert.notNull(delegate, "delegate cannot be null");
        Assert.notNull(overrides, "overrides cannot be null");
        this.delegate = delegate;
        this.overrides = overrides;
    }

    public void overrideString(String key, String value) {
        overrides.edit().putString(key, value).apply();
    }

    public void overrideBoolean(String key, boolean value) {
        overrideString(key, String.valueOf(value));
    }

    @Override
    public String getString(String key) {
        return overrides.contains(key) ? overrides.getString(key, null) : delegate.getString(key);
    }
}
