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
        // The language code of the default locale, e.g. "de" for de_DE, as APIRequest sends it.
        this(minimal, Locale.getDefault().getLanguage());
    }

    public GetLocationsRequest(boolean minimal, String language) {
        super(language);
        this.minimal = minimal;
    }
}
