package com.melrerel.internal.network.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.NetworkExceptionFactory;
import com.melrerel.internal.network.exception.NetworkResponseException;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.network.retry.ErrorResolutionStrategy;
import com.melrerel.internal.network.retry.ResolutionStrategiesFactory;
import com.melrerel.internal.service.AppExecutors;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLSocketFactory;

/**
 * Uses the networkClient to perform request
 *
 */
public class NetworkManagerImpl implements NetworkManager, NetworkRequestRunnable.Callback {
	private final Logger devLog = LoggerFactory.getDevLogger();
	private final NetworkClient networkClient;
	private final NetworkRequestFactoryProducer networkRequestFactoryProducer;
	private final EventBus eventBus;
	private final ScheduledExecutorService executor;
	private final Context context;
	private final ConnectivityManager connectivityManager;
	/**
	 * Strategy per live request id. Entries are added before scheduling and removed on success,
	 * failure, missing network or rejected scheduling.
	 */
	private final Map<Long, ErrorResolutionStrategy> resolutionStrategies = new ConcurrentHashMap<>();
	/**
	 * Ids here are also in resolutionStrategies; a success for one of them is additionally posted
	 * under the retry key.
	 */
	private final Map<Long, ErrorResolutionStrategy> resolutionStrategiesForRegistration = new ConcurrentHashMap<>();

	/**
	 * @param client - used to perform requests
	 * @param eventBus - used for publishing events.
	 *                One should subscribe for the relevant event to receive the result.
	 *                We provide 'result' and 'error' events for every request
	 */
	public NetworkManagerImpl(NetworkClient client, EventBus eventBus, Context context, NetworkRequestFactoryProducer networkRequestFactoryProducer) {
		this.networkClient = client;
		this.eventBus = eventBus;
		// Keeps the application context, so the manager does not hold the possibly shorter-lived
		// context it was given.
		this.context = context.getApplicationContext();
		this.executor = AppExecutors.getInstance().getScheduledExecutorService();
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.networkRequestFactoryProducer = networkRequestFactoryProducer;
	}

	/**
	 * @param request - the request to send
	 * @param errorResolutionStrategy - how the should handle specific server errors.
	 * Exceptions will be published, to notify the request failed.
	 * @param factory the SSL socket factory used for the connection
	 * @return the id of the scheduled request
	 * @throws NoNetworkException - when the device has no connection to the internet
	 */
	@Override
	public long sendRequest(NetworkRequest request, ErrorResolutionStrategy errorResolutionStrategy, SSLSocketFactory factory) throws NoNetworkException {
		// Random 64-bit id from the UUID's low bits; uniqueness among in-flight requests is not
		// checked.
		long requestId = createRequestId();

		errorResolutionStrategy = getErrorResolutionStrategy(errorResolutionStrategy);

		// Stored before executeRequest, since the runnable may finish on the executor and remove
		// the entry before this method returns.
		resolutionStrategies.put(requestId, errorResolutionStrategy);

		// Throws NoNetworkException when offline; the strategy entry has already been removed by
		// then.
		executeRequest(request, requestId, 0, 0, factory);

		devLog.d("executed request", requestId);

		return requestId;
	}

	private ErrorResolutionStrategy getErrorResolutionStrategy(ErrorResolutionStrategy errorResolutionStrategy) {
		if (errorResolutionStrategy == null) {
			errorResolutionStrategy = ResolutionStrategiesFactory.getDefaultResolutionStrategy();
		}
		return errorResolutionStrategy;
	}

	private long createRequestId() {
		return UUID.randomUUID().getLeastSignificantBits();
	}

	/**
	 * @param requestId the id of finished request
	 * @param response  - in json, could be null or empty
	 */
	@Override
	public void onSuccess(long requestId, NetworkResponse response) {
		devLog.d("Successful request", requestId);
		// Checked before the removals below, which would otherwise erase the registration-retry
		// membership.
		if (resolutionStrategiesForRegistration.containsKey(requestId)) {
			eventBus.postEvent(EventKeyBuilder.getRetryKey(), response);
		}

		resolutionStrategies.remove(requestId);
		resolutionStrategiesForRegistration.remove(requestId);

		String eventKey = EventKeyBuilder.getKey(requestId);
		// Subscribers keyed by EventKeyBuilder.getKey(requestId) receive the response, which may
		// be null.
		eventBus.postEvent(eventKey, response);
	}

	@Override
	public void onFail(long requestId, NetworkRequest request, Exception exception, int attemptNumber, SSLSocketFactory fac) {
		// The request's strategy decides on a retry and throws once it gives up; a bad registration
		// registers the device again. A request that is not retried ends with its exception posted
		// under the request key.
		try {
			if (exception instanceof BadRegistrationException) {
				retryDecisionForRegistration(requestId, request, exception, attemptNumber, fac);
			} else {
				retryDecision(requestId, request, exception, attemptNumber, resolutionStrategies.get(requestId), fac);
			}
		} catch (NetworkResponseException e) {
			handleBadRequest(requestId, e);
		}
	}

	/**
	 * @param requestId the id of failed request
	 * @param exception can be used to choose correct retry logic
	 * @param attemptNumber the number which indicates how many times the last request was executed,
	 * for the first request it value will be zero
	 * @throws NetworkResponseException when the request can't be executed again
	 */
	private void retryDecision(long requestId, NetworkRequest request, Exception exception, int attemptNumber, ErrorResolutionStrategy strategy,
							   SSLSocketFactory fac) throws NetworkResponseException {
		int currAttemptNumber = strategy.resolveFailure(requestId, exception, attemptNumber);
		devLog.d("Retry request", requestId);
		executeRequest(request, requestId, currAttemptNumber, attemptNumber, fac);
	}

	private void retryDecisionForRegistration(long requestId, NetworkRequest request, Exception exception, int attemptNumber, SSLSocketFactory fac) throws NetworkResponseException {
		ErrorResolutionStrategy errorResolutionStrategy;
		int currAttemptNumber;
		if (!resolutionStrategiesForRegistration.containsKey(requestId)) {
			resolutionStrategies.remove(requestId);
			requestId = createRequestId();
			errorResolutionStrategy = ResolutionStrategiesFactory.getDefaultResolutionStrategy();
			resolutionStrategiesForRegistration.put(requestId, errorResolutionStrategy);
			resolutionStrategies.put(requestId, errorResolutionStrategy);

			Register register = new Register(Device.createDevice(context));
			request = networkRequestFactoryProducer.getNetworkRequestFactory(register).createNetworkRequest(register);
			currAttemptNumber = 0;
			attemptNumber = 0;
		} else {
			errorResolutionStrategy = resolutionStrategiesForRegistration.get(requestId);
			currAttemptNumber = errorResolutionStrategy.resolveFailure(requestId, exception, attemptNumber);
		}
		devLog.d("Retry Registration request", requestId);
		executeRequest(request, requestId, currAttemptNumber, attemptNumber, fac);
	}

	/**
	 * Clears both strategy entries for the id and posts the exception under its request key.
	 */
	private void handleBadRequest(long requestId, NetworkResponseException exception) {
		devLog.e(exception, "Bad request");

		resolutionStrategies.remove(requestId);
		resolutionStrategiesForRegistration.remove(requestId);
		eventBus.postException(EventKeyBuilder.getKey(requestId), exception);
	}

	/**
	 * @param request    to execute
	 * @param currentAttemptNumber the value resolved by the error resolution strategy
	 * @param attemptNumber how many times the request was already executed
	 * @param fac the SSL socket factory used for the connection
	 * @throws NoNetworkException when no internet connection
	 */
	private void executeRequest(NetworkRequest request, long requestId, int currentAttemptNumber, int attemptNumber, SSLSocketFactory fac) throws NoNetworkException {
		// Checked on the calling thread, so NoNetworkException reaches the caller rather than the
		// event bus.
		if (!isNetworkAvailable()) {
			devLog.w("No network, can't send request", requestId);
			resolutionStrategies.remove(requestId);
			resolutionStrategiesForRegistration.remove(requestId);
			throw NetworkExceptionFactory.createNoNetworkException(requestId);
		}

		// The runnable starts from attemptNumber, not currentAttemptNumber.
		NetworkRequestRunnable currentRunnable = new NetworkRequestRunnable(networkClient, requestId, request, this, attemptNumber, fac);
		try { //send request to executor, with 'runnable'
			// A rejection by the executor is reported like a failed request: an error event is
			// posted and the strategies are cleared, with nothing thrown to the caller.
			executor.execute(currentRunnable);
			devLog.d("Request scheduled", requestId);
		} catch (Exception e) {
			devLog.e("Error executing request", requestId, request);

			handleBadRequest(requestId, new NetworkResponseException(e));
		}
	}

	@Override
	public boolean isNetworkAvailable() {
		boolean isAvailable = false;
		// If no ConnectivityManager was obtained at construction, the network is always reported
		// unavailable and every send throws NoNetworkException.
		if (connectivityManager != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A network that exists but is not connected, e.g. still connecting, counts as
			// unavailable.
			if (activeNetwork != null && activeNetwork.isConnected()) {
				isAvailable = true;
			}

		}
		return isAvailable;
	}
}
