/*
 * Unchecked exception that carries a message and its underlying cause.
 */
package de.vallador.app.backend;

public class ApiException extends RuntimeException {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
