package de.ralsalia.android.common.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.ralsalia.android.common.function.Consumer;

/**
 * Wraps a json object to provide some helper functions for reading and default values.
 *
 */
public class JsonObjectWrapper {

    // the original json object
    private final JsonObject json;

    /**
     * Reads go straight to the given object, so later changes to it are visible.
     */
    public JsonObjectWrapper(JsonObject json) {
        this.json = json;
    }

    /**
     * Returns the property as string. If it doesn't exist <code>null</code> is returned instead.
     *
     * @param property The property name.
     * @return The string representation of the json property value.
     */
    public String getString(String property) {
        JsonElement currentProperty = json.get(property);
        // Only a missing key gives null. A present JSON null is not skipped here as in ifPresent,
        // and Gson's getAsString throws on it.
        return currentProperty == null ? null : currentProperty.getAsString();
    }

    /**
     * Reads the field as long. If the field is not present, the default value is returned.
     *
     * @param property The field name.
     * @param dflt     The default value.
     * @return The long representation of the field value.
     */
    public long getLong(String property, long dflt) {
        JsonElement currentProperty = json.get(property);
        // The default applies only to a missing key. Gson parses a string value such as "42" to
        // 42.
        return currentProperty == null ? dflt : currentProperty.getAsLong();
    }

    /**
     * Checks for presence and non-null of the property and calls the {@link Consumer} if it succeeded.
     *
     * @param property The field name that is extracted.
     * @param ifExists The consumer that takes the json property and can do something with it in case it was successful.
     */
    public void ifPresent(String property, Consumer<JsonElement> ifExists) {
        JsonElement element = json.get(property);
        if (element != null && !element.isJsonNull()) {
            ifExists.accept(element);
        }
    }
}
