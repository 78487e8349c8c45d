package de.ralsalia.android.common;

import java.util.Properties;

/**
 * Read-only key/value settings, loaded from a properties file.
 */
public class Configuration {

    private final Properties properties;

    public Configuration(Properties properties) {
        Assert.notNull(properties, "properties cannot be null");
        this.properties = properties;
    }

    /**
     * @return the value, or null when the key is absent
     */
    public String getString(String key) {
        return properties.getProperty(key);
    }

    /**
     * @return true only for the value "true" (any case); false when the key is absent
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    /**
     * @return the value as an int, or defaultValue when the key is absent or not a number
     */
    public int getInt(String key, int defaultValue) {
        String value = getString(key);
        if (value == null) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
