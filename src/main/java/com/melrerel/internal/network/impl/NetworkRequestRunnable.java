package com.melrerel.internal.network.impl;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;

import javax.net.ssl.SSLSocketFactory;

/**
 * Runnable for network request execution.
 */
class NetworkRequestRunnable implements Runnable {

	private final Logger devLog = LoggerFactory.getDevLogger();
	/**
	 * Attempts made so far; incremented at the start of run, so a runnable built with 0 reports 1
	 * on its first failure.
	 */
	private int attempt;
	private final NetworkRequest request;
	private final long id;
	private Callback callback;
	private NetworkClient client;
	private SSLSocketFactory sslSocketFactory;

	/**
	 * Both methods are called on the executor thread running this runnable.
	 */
	interface Callback {
		void onFail(long id, NetworkRequest request, Exception exception, int attemptNumber, SSLSocketFactory fac);

		void onSuccess(long id, NetworkResponse response);
	}

	/**
	 * @param client   the network client to perform the action
	 * @param id       the request id
	 * @param request  the request to send
	 * @param callback implementation to receive the {@link #run()} final response.
	 * @param attempt the number which indicates how many times the last request was executed,
	 * for the first request it value will be zero
	 */
	public NetworkRequestRunnable(NetworkClient client, long id, NetworkRequest request, Callback callback, int attempt, SSLSocketFactory sslSocketFactory) {
		this.client = client;
		this.id = id;
		this.request = request;
		this.callback = callback;
		this.attempt = attempt;
		this.sslSocketFactory = sslSocketFactory;
	}

	@Override
	public void run() {
		attempt++;
		try {
			devLog.d("Sending request", id, "attempt", attempt);
			// A null response from the client is passed to onSuccess unchanged.
			NetworkResponse response = client.send(request, sslSocketFactory);
			callback.onSuccess(id, response);
		} catch (Exception e) {
			// Any exception, runtime ones included, is routed to onFail, so nothing escapes to the
			// executor thread.
			devLog.w("Request failed", id, e);
			callback.onFail(id, request, e, attempt, sslSocketFactory);
		}
	}
}
