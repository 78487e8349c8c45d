package de.vallador.app.backend;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContext;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.ByteString;
import okio.HashingSink;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance per injector scope. It holds the lazily built Retrofit and a cache of API clients,
 * so each API interface is created at most once.
 */
@Singleton
public class ApiBuilder {
    private static final Logger log = Logger.get(ApiBuilder.class);

    private final UserContextService userContextService;
    private final Configuration configuration;
    private final VallaDorApplication application;
    private final CustomUrbanAirshipAutopilot urbanAirshipAutopilot;

    private Retrofit retrofit;

    /* Caching of created API clients, e.g. representing the different APIs */
    private Map<Class<?>, Object> apis = new LinkedHashMap<>();

    @Inject
    public ApiBuilder(
            Configuration configuration,
            UserContextService userContextService,
            VallaDorApplication application,
            CustomUrbanAirshipAutopilot urbanAirshipAutopilot
    ) {
        Assert.notNull(configuration);
        Assert.notNull(userContextService);
        Assert.notNull(application);
        Assert.notNull(urbanAirshipAutopilot);

        this.userContextService = userContextService;
        this.configuration = configuration;
        this.application = application;
        this.urbanAirshipAutopilot = urbanAirshipAutopilot;
    }

    /**
     * Creates the underlying API-base framework, which takes care of generating and
     * sending HTTP requests according to the Apis.
     */
    private void createRetrofit() {
        // Only the first call builds the client. Later calls reuse the same Retrofit, base URL,
        // timeout and interceptors.
        if (this.retrofit == null) {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(configuration.getString("api.baseURL"))
                    .addConverterFactory(GsonConverterFactory.create());

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

            // Only the read timeout is set; connect and write timeouts keep the OkHttp defaults.
            okHttpClientBuilder.readTimeout(15, TimeUnit.SECONDS);

            // Application interceptors run in the order added, so the signing interceptor sees
            // each request before the header-data interceptor adds its headers.
            addAPISigningInterceptor(okHttpClientBuilder);
            addHeaderDataInterceptor(okHttpClientBuilder);

            retrofitBuilder.client(okHttpClientBuilder.build());

            this.retrofit = retrofitBuilder.build();
        }
    }

    /**
     * Creates a client for a certain API whose endpoints are defined in the given interface
     *
     * @param apiType A Java interface defining the endpoints of the API to create.
     * @param <T>     Automatically set to the type of the API, e.g. the given interface.
     * @return A concrete implementation of the API, all methods are ready to execute.
     */
    public <T> T get(Class<T> apiType) {
        createRetrofit();
        // The cache is keyed by the interface class. The unchecked cast below holds because the
        // value stored under apiType was created from apiType.
        if (!this.apis.containsKey(apiType)) {
            this.apis.put(apiType, buildBackendApi(apiType));
        }
        return (T) this.apis.get(apiType);
    }

    private <T> T buildBackendApi(Class<T> type) {
        return this.retrofit.create(type);
    }

    /**
     * Adds an interceptor to the given HTTP Client, which signs all API-specific
     * HTTP requests with an appropriate signature. Signed API requests must have a
     * properly set Host-header and include both Query- and Fragment-paths, if
     * they exist.
     *
     * @param clientBuilder The client builder to which the interceptor will be added.
     */
    private void addAPISigningInterceptor(OkHttpClient.Builder clientBuilder) {
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            UserContext context = this.userContextService.getCurrentUserContext();
            // Without a logged-in user context the request is sent unchanged and unsigned, with a
            // warning.
            if (context != null && context.isLoggedIn()) {
                Request.Builder requestBuilder = original.newBuilder()
                        .headers(original.headers())
                        .url(original.url());

                // The HMAC key is the login token in the platform default charset. Output goes
                // to a blackhole, so only the digest is kept.
                HashingSink mac = HashingSink.hmacSha256(Okio.blackhole(), ByteString.of(context.getLoginToken().getBytes()));

                Buffer buffer = new Buffer();
                buffer.writeUtf8(original.method().toUpperCase());
                buffer.writeUtf8CodePoint(0x20); // space
                buffer.writeUtf8("http://");
                buffer.writeUtf8(original.url().host());
                buffer.writeUtf8(original.url().encodedPath());
                // A separator is written only for a present, non-empty part, so an empty query
                // signs the same as no query.
                if (original.url().encodedQuery() != null && !original.url().encodedQuery().isEmpty()) {
                    buffer.writeUtf8CodePoint(0x3F); // question mark
                    buffer.writeUtf8(original.url().encodedQuery());
                }
                if (original.url().encodedFragment() != null && !original.url().encodedFragment().isEmpty()) {
                    buffer.writeUtf8CodePoint(0x23); // pound sign
                    buffer.writeUtf8(original.url().encodedFragment());
                }
                // A fixed literal that does not depend on the protocol actually used for the
                // request.
                buffer.writeUtf8(" HTTP/1.1");

                Buffer bodyBuffer = new Buffer();
                // The body is read into memory once. The same bytes feed the signature and the
                // rebuilt request body, and copyTo leaves bodyBuffer intact for readByteString
                // below. A request without a body, such as a GET, signs no body bytes.
                if (original.body() != null) {
                    original.body().writeTo(bodyBuffer);
                }
                bodyBuffer.copyTo(buffer, 0, bodyBuffer.size());

                mac.write(buffer, buffer.size());

                // HMAC-SHA256 gives 32 bytes, so the signature is 64 lowercase hex characters.
                String signature = mac.hash().hex();

                if (original.body() != null) {
                    requestBuilder.method(original.method(), RequestBody.create(original.body().contentType(), bodyBuffer.readByteString()));
                }
                // Format is "CBG3APP <userHash>:<signature>". header() replaces any Authorization
                // header already present.
                requestBuilder.header("Authorization", "CBG3APP " + context.getUserHash() + ":" + signature);
                return chain.proceed(requestBuilder.build());
            } else {
                log.warn("No current user context; not signing API request to " + original.url());
                return chain.proceed(original);
            }
        });
    }

    private void addHeaderDataInterceptor(OkHttpClient.Builder clientBuilder) {
        clientBuilder.addInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();

            requestBuilder.header("X-Requested-With", "Android/de.vallador.app");
            // OkHttp's header() rejects null values, so both IDs must be available before any
            // request is sent.
            requestBuilder.header("X-Installation-ID", urbanAirshipAutopilot.getInstallationID());
            requestBuilder.header("IDFV", urbanAirshipAutopilot.getIDFV());

            return chain.proceed(requestBuilder.build());
        });
    }
}
