package de.vallador.app.location;

import com.google.gson.annotations.SerializedName;

import de.vallador.app.backend.APIRequest;

import java.util.Locale;

public class GetLocationsRequest extends APIRequest {

    /**
     * Serialized under the JSON key "short"; the no-argument constructor sends true.
     */
    @SerializedName("short")
    public final boolean minimal;

    public GetLocationsRequest() {
        this(true);
    }

    public GetLocationsRequest(boolean minimal) {
        // The language is the first two characters of the default locale string, e.g. "de_DE"
        // gives "de".
        this(minimal, Locale.getDefault().toString().substring(0, 2));
    }

    public GetLocationsRequest(boolean minimal, String language) {
        super(language);
        this.minimal = minimal;
    }
}
