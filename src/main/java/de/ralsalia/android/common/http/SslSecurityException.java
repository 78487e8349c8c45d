package de.ralsalia.android.common.http;

/**
 * The <code>SslSecurityException</code> is a <code>RuntimeException</code> that marks exceptions if something goes really wrong
 * with regards to the ssl security. This can indicate if the ssl certificates are not properly handled or used.
 * It is only a wrapper class that indicate this concretely as additional information for the user.
 *
 */
public class SslSecurityException extends RuntimeException {

	/**
	 * Creates an empty SSL security exception.
	 */
	public SslSecurityException() {
	}

	/**
	 * Creates an SSL security exception.
	 *
	 * @param message The exception message.
	 */
	public SslSecurityException(String message) {
		// Unchecked, so callers are not forced to catch it.
		super(message);
	}

	/**
	 * Creates an SSL security exception. The throwable describes the concrete reason or happening of the exception.
	 *
	 * @param message The exception message.
	 * @param cause   The error that occurred.
	 */
	public SslSecurityException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates an SSL security exception. The throwable describes the concrete reason or happening of the exception.
	 *
	 * @param cause The error that occurred.
	 */
	public SslSecurityException(Throwable cause) {
		// Keeps the original exception as cause. This is the form SslContextFactory uses to wrap
		// every failure while building the context.
		super(cause);
	}

}
