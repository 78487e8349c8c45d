package de.ralsalia.android.common.http;

import android.util.Base64;

import de.ralsalia.android.common.Assert;

import java.io.UnsupportedEncodingException;

/**
 * Basic authentication for HTTP requests. The authentication header is created with first building the string
 * consisting of the username and password with a <i>colon</i> connected, afterwards the created string is
 * encoded via Base64.
 *
 */
public class HttpBasicAuth {

    // username for the login
    private final String username;

    // user's password
    private final String password;

    /**
     * Creates a new basic auth instance with the given credentials.
     *
     * @param username The user name.
     * @param password The user's password.
     */
    public HttpBasicAuth(String username, String password) {
        // Both parts are required, so an instance always has non-empty credentials.
        Assert.notEmpty(username, "username cannot be empty");
        Assert.notEmpty(password, "password cannot be empty");
        this.username = username;
        this.password = password;
    }

    public String getHeaderValue() {
        try {
            final String auth = username + ":" + password;
            byte[] data = auth.getBytes("UTF-8");
            // NO_WRAP is needed because the default flags add line breaks, which are invalid in a
            // header value. E.g. "user:pass" gives "Basic dXNlcjpwYXNz".
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            return "Basic " + base64;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("You should be worried, UTF-8 is no supported encoding on your device.", e);
        }
    }

    public String getHeaderKey() {
        return "Authorization";
    }
}
