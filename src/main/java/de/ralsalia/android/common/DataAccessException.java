package de.ralsalia.android.common;

/**
 * Unchecked failure to read or write stored data: assets, streams, preferences.
 */
public class DataAccessException extends RuntimeException {

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
