/*
 * Sends one request over HttpURLConnection and turns the reply into a NetworkResponse or an
 * exception. send opens the connection from the request URI and sets the timeouts, the SSL factory
 * and the headers. sendRequest then writes the body, readResponseFromConnection reads the status
 * and the body, and checkAndThrowExceptionForStatusCode decides whether to throw. Exceptions are
 * chosen by throwException from either the HTTP status or the JSON "metadata" object in the body.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadGatewayException;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NetworkAuthorizationException;
import com.melrerel.internal.network.exception.NetworkTimeoutException;
import com.melrerel.internal.network.exception.RedirectException;
import com.melrerel.internal.network.exception.ServerErrorException;
import com.melrerel.internal.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNetworkClient implements NetworkClient {
	/**
	 * Not sent by the server as such; metadata asking for a retry of a 404 or 503 is mapped to
	 * this code so that throwException raises BadRegistrationException.
	 */
	private static final int HTTP_BAD_REGISTRATION = 506;
	/**
	 * Used both as the BufferedReader size and as the char chunk read per loop pass.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;

	private final Logger devLog = LoggerFactory.getDevLogger();
	/**
	 * Connect and read timeout in milliseconds (30 s).
	 */
	private final int CONNECTION_TIMEOUT = 30000;

	/**
	 * Returns null when the request is null or when a non-IO exception is caught and printed. An
	 * IOException, including every status exception, is rethrown after disconnecting.
	 */
	@Override
	public NetworkResponse send(NetworkRequest request, SSLSocketFactory sslSocketFactory) throws IOException {
		HttpURLConnection connection = null;
		devLog.i("Sending request", request);
		if ( request != null) {
			try {
				URL requestUri = createRequestHttpsUri(request);
				connection = (HttpURLConnection) requestUri.openConnection();
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(CONNECTION_TIMEOUT);
				// Only HTTPS connections get the given socket factory; a plain http URL keeps the
				// default.
				if ( connection instanceof HttpsURLConnection ) { // check for sure in case this will ever changed to HTTP by mistake..
					HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
					sslConnection.setSSLSocketFactory(sslSocketFactory);
				}

				// setRequestProperty replaces any earlier value for the same header name.
				for (String header : request.getHeaders().keySet()) { // add headers.
					connection.setRequestProperty(header, request.getHeaders().get(header));
				}

				// Every request writes a body, an empty one when the body is null.
				sendRequest(request, connection); // send body [POST];

				return readResponseFromConnection(connection); // read response
			} catch (IOException e) {
				if (connection != null) {
					connection.disconnect();
				}
				throw e; //let upper level handle!
			}
			catch (Exception e){
				e.printStackTrace();
			}
			finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}
		return null;
	}

	private URL createRequestHttpsUri(NetworkRequest request) throws MalformedURLException {
		String uriString = request.getUri();
		return new URL(uriString);
	}

	private void sendRequest(NetworkRequest request, HttpURLConnection connection) throws IOException {
		connection.setDoOutput(true);
		// A chunk length of 0 selects the default chunk size, so no Content-Length is needed.
		connection.setChunkedStreamingMode(0);
		connection.setRequestMethod(request.getMethod().name());
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
		String body = request.getBody();
		// getBytes() encodes with the platform default charset.
		bufferedOutputStream.write(body != null ? body.getBytes() : new byte[0]);
		bufferedOutputStream.flush();
		bufferedOutputStream.close();
	}

	private NetworkResponse readResponseFromConnection(HttpURLConnection connection) throws IOException {
		// The body was already written and closed, so this call reads the server's reply.
		int statusCode = connection.getResponseCode();
		String statusMessage = connection.getResponseMessage();
		String res = readResponseStream(connection);
		// Runs before logging, so a rejected response is neither logged nor wrapped.
		checkAndThrowExceptionForStatusCode(statusCode, statusMessage, res);
		devLog.w("Response for: " + connection.getRequestMethod() + " " + connection.getURL().toString(), Util.jsonToString(res));
		return new NetworkResponseImpl(res);
	}

	/**
	 * @param connection - the connection to read the response body from
	 * @return a {@link String}, the response
	 */
	private String readResponseStream(HttpURLConnection connection) throws IOException {
		BufferedReader in = null;
		// The Content-Encoding header value is used as the charset name; without it the default
		// charset is used.
		String encoding = connection.getContentEncoding();

		if (encoding == null) {
			encoding = Charset.defaultCharset().displayName();
		}

		// A 4xx or 5xx body comes on the error stream, so the status check below still sees its metadata.
		InputStream stream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		// Either stream may be null when there is no body; returning "" still lets the status
		// check run.
		if (stream == null) {
			return "";
		}
		in = new BufferedReader(new InputStreamReader(stream, encoding), BUFFER_SIZE);

		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[BUFFER_SIZE];
		int charactersReadAmount;
		// read returns -1 at end of stream, which ends the loop.
		while ((charactersReadAmount = in.read(buffer)) > 0) {
			sb.append(buffer, 0, charactersReadAmount);
		}

		in.close();

		return sb.toString();
	}

	/**
	 * Based on received status code and the response metadata: throws relevant exception.
	 * 2xx statuses pass, 3xx statuses result in a {@link RedirectException},
	 * all other statuses result in the exception chosen by {@link #throwException(int, String)}.
	 */
	private void checkAndThrowExceptionForStatusCode(int statusCode, final String statusMessage, String res) throws IOException {
		devLog.d("statusCode", statusCode, "statusMessage", statusMessage);

		// The status message and the raw body together form the message of every exception thrown
		// here.
		final String resStatus = statusMessage + " " + res;
		try {
			// Bodies that are empty or exactly "OK" are not parsed as JSON.
			if (!res.isEmpty() && !res.equals("OK")) {
				JSONObject json = new JSONObject(res);

				if (!json.isNull("metadata")) {
					JSONObject jsonData = json.getJSONObject("metadata");

					// A missing "error" key throws JSONException, which is caught below, so the
					// plain status check still runs.
					if (jsonData.getBoolean("error")) { //applies for both successful and non-successful responses
						if (!(jsonData.isNull("statusCode")) && !(jsonData.isNull("shouldRetry"))) {
							// For example,
							// {"metadata":{"error":true,"shouldRetry":true,"statusCode":503}}
							// raises BadRegistrationException even on HTTP 200. With shouldRetry
							// false or another code nothing is thrown here.
							if (jsonData.getBoolean("shouldRetry") && (jsonData.getInt("statusCode") == HttpURLConnection.HTTP_NOT_FOUND || jsonData.getInt("statusCode") == HttpURLConnection.HTTP_UNAVAILABLE)) {
								throwException(HTTP_BAD_REGISTRATION, resStatus);
							}
						} else {
							// When either key is absent the HTTP status is mapped directly, so a
							// 200 ends up as a plain IOException.
							throwException(statusCode, resStatus);
						}

					}
				}
			}
		} catch (JSONException e) {
			// Only parse errors land here; the IOExceptions from throwException are not
			// JSONExceptions and pass straight out.
			e.printStackTrace();
			//if response can't be parsed - continue verification
		}

		if (statusCode >= 200 && statusCode < 300) {
			devLog.d("Successful request");
			return;
		} else if (statusCode >= 300 && statusCode < 400) {
			throw new RedirectException(statusMessage);
		}
		// Reached by 1xx, 4xx, 5xx and any other code outside 200 to 399.
		throwException(statusCode, resStatus);
	}

	/**
	 * Always throws. For example, 404 gives FileNotFoundException, 503 gives ServerErrorException
	 * and an unlisted 418 gives a plain IOException.
	 */
	private void throwException(int statusCode, final String resStatus) throws IOException {
		switch (statusCode) {
		case HTTP_BAD_REGISTRATION:
			throw new BadRegistrationException(resStatus);
		case HttpURLConnection.HTTP_BAD_REQUEST:
			throw new BadRequestException(resStatus);
		case HttpURLConnection.HTTP_BAD_GATEWAY:
			throw new BadGatewayException(resStatus);
		case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
		case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
			throw new NetworkTimeoutException(resStatus);
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
		case HttpURLConnection.HTTP_UNAVAILABLE:
			throw new ServerErrorException(resStatus);
		case HttpURLConnection.HTTP_NOT_FOUND:
			throw new FileNotFoundException(resStatus);
		case HttpURLConnection.HTTP_UNAUTHORIZED:
		case HttpURLConnection.HTTP_FORBIDDEN:
			throw new NetworkAuthorizationException(resStatus);
		case HttpURLConnection.HTTP_BAD_METHOD:
		case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
		case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
		case HttpURLConnection.HTTP_VERSION:
			throw new ProtocolException(resStatus);
		default:
			throw new IOException(resStatus);
		}
	}
}
