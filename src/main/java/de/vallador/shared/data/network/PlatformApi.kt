/*
 * Talks to the platform backend over HTTP with Ktor through two kinds of client. One long-lived
 * client without auth handles search, redirect checks, both logins, the home-URL and consent calls
 * and the platform metadata posts. A fresh bearer-auth client is built for each call to the
 * cookie, invalidate, refresh and categories endpoints and closed when that call ends. Endpoint
 * URLs are built from coreConfig's apiUrl, and the platform metadata and consent calls read the
 * chosen platform from userPreference. Both logins read settingsPreference.xRequestID and clear it
 * on success, and every client hands this instance to its logger and response observer.
 */
package de.vallador.shared.data.network

import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.network.login.Authorization
import de.vallador.shared.data.network.login.CookieResponse
import de.vallador.shared.data.network.login.LoginError
import de.vallador.shared.data.network.login.LoginRequest
import de.vallador.shared.data.network.login.LoginRequestSaml
import de.vallador.shared.data.network.login.LoginResult
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.network.login.PlatformText
import de.vallador.shared.data.network.login.RefreshTokenRequest
import de.vallador.shared.data.network.platform.BrandDTO
import de.vallador.shared.data.network.platform.PlatformCategoryDTO
import de.vallador.shared.data.network.platform.PlatformDesignDTO
import de.vallador.shared.data.network.platform.PlatformInfo
import de.vallador.shared.data.network.platform.PlatformUrlRequest
import de.vallador.shared.data.preferences.settings.SettingsPreference
import de.vallador.shared.data.preferences.user.UserPreference

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.observer.ResponseObserver
import io.ktor.client.request.HttpSendPipeline
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.content.TextContent
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.parameters
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json

/**
 * Wraps the platform's REST endpoints. Every public call catches its own exceptions and maps
 * failures to null, false or an empty list, so callers cannot tell a network error from an empty
 * or rejected answer. Only refreshToken lets exceptions escape, and searchPlatform its
 * cancellation.
 */
class PlatformApi(
    private val userPreference: UserPreference,
    val coreConfig: CoreConfig,
    val networkCoreHandler: NetworkCoreHandler,
    private val settingsPreference: SettingsPreference,
) {

    /**
     * Shared for the object's whole life and never closed here. Redirects are turned off so a 302
     * reaches the caller as is: checkRedirect tests for exactly Found, and
     * requestHomeUrlWithSelectedLang and acceptConsent count Found as success. If redirects were
     * followed, those calls would see the target page's status instead.
     */
    private val unauthorizedKtorHttpClient = HttpClient {
        followRedirects = false
        install(ContentNegotiation) {
            json(Json {
                prettyPrint = false
                // ignoreUnknownKeys lets server JSON carry fields the DTOs don't declare without
                // decoding failing, and isLenient relaxes the JSON syntax the parser accepts.
                isLenient = true
                ignoreUnknownKeys = true
            })
        }
        install(UserAgent) {
            // getUserAgent runs once while this property is initialised, so the agent string is
            // fixed for this client's lifetime. It can only use constructor values such as
            // coreConfig.
            agent = getUserAgent()
        }
        install(Logging) {
            logger = UnauthorizedKtorLogger(this@PlatformApi)
            // LogLevel.ALL makes Ktor log headers and bodies as well as request lines, for every
            // call on this client.
            level = LogLevel.ALL
        }
        install(ResponseObserver) {
            onResponse(UnauthorizedKtorResponseObserver(this@PlatformApi))
        }
    }

    /**
     * Builds a new client with bearer auth on every call, so each authenticated request gets its
     * own plugins. That includes the send-pipeline interceptor that requestCookie adds. The caller
     * closes it once its call is done.
     */
    private fun getKtorHttpClientInstance(
        shouldRefreshToken: Boolean = true,
    ) = HttpClient {
        // Unlike the shared client, followRedirects is left at Ktor's default, so these clients
        // follow redirects themselves.
        install(ContentNegotiation) {
            json(Json {
                prettyPrint = false
                isLenient = true
                ignoreUnknownKeys = true
            })
        }
        install(Logging) {
            logger = KtorHttpClientLogger(this@PlatformApi)
            level = LogLevel.ALL
        }

        install(UserAgent) {
            agent = getUserAgent()
        }

        // Ktor's bearer provider asks loadTokens for the token to send and calls the refresh
        // callback after a 401 answer. The shouldRefreshToken flag is handed to that callback
        // object unchanged.
        install(Auth) {
            bearer {
                loadTokens(KtorLoadTokens(this@PlatformApi))
                refreshTokens(KtorRefreshTokens(shouldRefreshToken, this@PlatformApi))
            }
        }

        install(ResponseObserver) {
            onResponse(KtorResponseObserver(this@PlatformApi))
        }
    }

    /**
     * Maps the build variant to a one-letter suffix appended to the version code. The when is an
     * expression with no else, so adding a BuildVariant value stops compilation until it gets a
     * letter here.
     */
    private fun getUserAgent(): String {
        val country = coreConfig.variant.country.codeName
        val osCode = coreConfig.operatingSystem.code
        val buildVersion = coreConfig.versionCode
        val buildVariant = when (coreConfig.variant.buildVariant) {
            BuildVariant.LIVE -> "p"
            BuildVariant.BETA -> "b"
            BuildVariant.ALPHA -> "a"
        }

        // Example: cbde-ios-build-32a, cbat-android-build-36p
        val userAgent = "cb$country-$osCode-build-$buildVersion$buildVariant"
        return userAgent
    }

    /**
     * Looks platforms up by search term on the shared API host without auth. Answers that don't
     * decode as a list, and network errors, both become an empty list.
     */
    suspend fun searchPlatform(query: String): List<PlatformData> {
        try {

            val url = URLBuilder(
                protocol = URLProtocol.HTTPS,
                parameters = parameters {
                    append("term", query)
                },
                pathSegments = listOf("api", "platform", "find"),
                host = coreConfig.variant.apiConfig.urlsConfig?.apiUrl?.replace("https://", "")
                    ?: "",
            ).buildString()
            println(url)
            val response =
                unauthorizedKtorHttpClient.request(url) {
                    method = HttpMethod.Get

                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                        header(
                            "X-REQUESTED-WITH",
                            coreConfig.variant.apiConfig.xRequestedWithValue
                        )
                    }
                }

            // Ktor does not check the status before body(), so an error status whose body isn't a
            // JSON list throws while decoding and ends in the empty list.
            return response.body<List<PlatformData>>()

        } catch (e: CancellationException) {
            // A cancelled search ends its coroutine rather than answering with no matches.
            throw e
        } catch (e: Exception) {
            println("PlatformApi exception ${e.cause} query = $query")
        }
        return emptyList()
    }

    /**
     * Probes the platform's /login page. The result is true only when the answer is exactly 302;
     * 200, 301, 303, 307 or any failure give false.
     */
    suspend fun checkRedirect(platformData: PlatformData): Boolean {
        try {
            val url = platformData.urlWithProtocol + "/login"
            println(url)
            val response =
                unauthorizedKtorHttpClient.request(url) {
                    method = HttpMethod.Get

                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                        header(
                            "X-REQUESTED-WITH",
                            coreConfig.variant.apiConfig.xRequestedWithValue
                        )
                    }
                }

            return response.status == HttpStatusCode.Found

        } catch (e: Exception) {
            println("PlatformApi exception ${e.cause} checkRedirect = $platformData")
        }
        return false
    }

    /**
     * Returns LoginResult with the Authorization on 200, or LoginResult with a LoginError decoded
     * from any other status. If the request fails or either body won't decode, it returns null.
     */
    internal suspend fun login(data: LoginRequest): LoginResult? {
        try {
            val baseUrl = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val response =
                unauthorizedKtorHttpClient.request(
                    urlString = baseUrl + "/api/login"
                ) {
                    method = HttpMethod.Post

                    setBody(data)
                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                        // The stored request id goes out on every attempt. It is cleared only
                        // after a 200, so a failed login keeps it for the next try.
                        header(HttpHeaders.XRequestId, settingsPreference.xRequestID)
                    }
                    contentType(ContentType.Application.Json)
                }
            // The status is compared by number, so only exactly 200 counts as success. A 201, for
            // example, would be decoded as a LoginError.
            when (response.status.value) {
                HttpStatusCode.OK.value -> {
                    val authorization: Authorization = response.body()
                    settingsPreference.xRequestID = null
                    return LoginResult(authorization)
                }
                else -> {
                    println("Login unable to get token from login response code ${response.status.value}")
                    val loginError: LoginError = response.body()
                    return LoginResult(null, loginError)
                }
            }
        } catch (e: Exception) {
            println("PlatformApi exception ${e.cause}")
        }
        return null
    }

    /**
     * A null cookie returns false without any request. Otherwise the page is fetched with that
     * cookie, and any 2xx or a 302 gives true. The shared client does not follow the 302, so it is
     * counted as it arrives.
     */
    suspend fun requestHomeUrlWithSelectedLang(url: String, cookie: String?): Boolean {
        if (cookie == null) {
            return false
        }
        try {
            val response =
                unauthorizedKtorHttpClient.request(url) {
                    method = HttpMethod.Get
                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                        header(HttpHeaders.Cookie, cookie)
                    }
                    contentType(ContentType.Application.Json)
                }
            if (response.status.isSuccess() ||
                response.status == HttpStatusCode.Found
            ) {
                return true
            } else {
                return false
            }
        } catch (e: Exception) {
            println("PlatformApi exception ${e.cause}")
        }
        return false
    }

    /**
     * Works the same way as login, including the request-id handling and the three kinds of
     * result, but posts the SAML request to the SAML login endpoint.
     */
    internal suspend fun loginSAML(data: LoginRequestSaml): LoginResult? {
        try {
            val baseUrl = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val response =
                unauthorizedKtorHttpClient.request(
                    urlString = baseUrl + "/api/saml/login"
                ) {
                    method = HttpMethod.Post

                    setBody(data)
                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                        header(HttpHeaders.XRequestId, settingsPreference.xRequestID)
                    }
                    contentType(ContentType.Application.Json)
                }
            when (response.status.value) {
                HttpStatusCode.OK.value -> {
                    val authorization: Authorization = response.body()
                    settingsPreference.xRequestID = null
                    return LoginResult(authorization)
                }
                else -> {
                    println("Login unable to get token from login response code ${response.status.value}")
                    val loginError: LoginError = response.body()
                    return LoginResult(null, loginError)
                }
            }
        } catch (e: Exception) {
            println("PlatformApi exception ${e.cause}")
        }
        return null
    }

    /**
     * Trades a refresh token for a web cookie through a one-off authenticated client. It returns
     * the cookie field on a decodable answer and null on failure. The interceptor below is
     * attached only to this call's client, so it cannot affect other requests.
     */
    suspend fun requestCookie(refreshTokenRequest: RefreshTokenRequest): String? {
        val httpClient = getKtorHttpClientInstance()
        try {
            // Replaces the request body with the stored refresh token before sending.
            httpClient.sendPipeline.intercept(HttpSendPipeline.Before) {
                try {
                    // The token is read when the request is sent, not when requestCookie is
                    // called. If the auth plugin resends after a refresh, the body carries
                    // whatever token is stored at that time. A null stored token is sent as an
                    // empty string.
                    val refreshTokenNullable = userPreference.refreshToken

                    val newBody = RefreshTokenRequest(refreshToken = refreshTokenNullable ?: "")

                    val body = Json.encodeToString(
                        RefreshTokenRequest.serializer(),
                        newBody
                    )

                    println("PlatformApi requestCookie success")

                    // The send pipeline runs after ContentNegotiation has serialised the body set
                    // below, so this TextContent replaces it. The refreshTokenRequest argument's
                    // content is therefore overwritten whenever this block succeeds. If it throws,
                    // the serialised argument is sent instead.
                    context.setBody(
                        TextContent(
                            body,
                            contentType = ContentType.Application.Json
                        )
                    )
                } catch (e: java.lang.Exception) {
                    println("PlatformApi requestCookie exception ${e.cause}")
                }
            }

            val baseUrl = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val response =
                httpClient.request(urlString = baseUrl + "/api/web-cookie") {
                    method = HttpMethod.Post

                    setBody(refreshTokenRequest)
                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                    }
                    contentType(ContentType.Application.Json)
                }
            // No status check is made first. An error answer whose body does not decode as
            // CookieResponse throws and ends in null.
            val cookieResponse: CookieResponse = response.body()
            println("PlatformApi cookie received")
            return cookieResponse.cookie
        } catch (e: Exception) {
            println("PlatformApi exception ${e.cause}")
        } finally {
            // Closing in finally frees the per-call client on every path. The body has already
            // been read above, so closing does not cut off the result.
            httpClient.close()
        }
        return null
    }

    /**
     * Returns true for any 2xx status and false for other statuses or errors. The response body is
     * never read.
     */
    suspend fun invalidateToken(data: RefreshTokenRequest): Boolean {
        val httpClient = getKtorHttpClientInstance()
        try {
            val baseUrl = coreConfig.variant.apiConfig.urlsConfig?.apiUrl

            val response =
                httpClient.request(
                    urlString = baseUrl + "/api/token/invalidate"
                ) {
                    method = HttpMethod.Post

                    setBody(data)
                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                    }
                    contentType(ContentType.Application.Json)
                }
            println("Invalidate token response code ${response.status.value}")
            return response.status.isSuccess()

        } catch (e: Exception) {
            println("Invalidate token exception ${e.cause}")
        } finally {
            httpClient.close()
        }
        return false
    }

    /**
     * Unlike the other calls there is no catch, so network and decode errors reach the caller, and
     * the caller must check the returned status itself. Passing shouldRefreshToken = false gives
     * the bearer refresh callback that flag for this request.
     */
    internal suspend fun refreshToken(data: RefreshTokenRequest): HttpResponse {
        val baseUrl = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
        val httpClient = getKtorHttpClientInstance(shouldRefreshToken = false)

        try {
            // The answer is read in full before it returns, so its body stays readable.
            return httpClient.request(
                urlString = baseUrl + "/api/token/refresh"
            ) {
                method = HttpMethod.Post

                setBody(data)
                headers {
                    header(HttpHeaders.Accept, ContentType.Application.Json)
                }
                contentType(ContentType.Application.Json)
            }
        } finally {
            httpClient.close()
        }
    }

    /**
     * Uses an authenticated client, decodes the list only for a 2xx status and returns an empty
     * list otherwise. The client is closed in finally on every path.
     */
    suspend fun getPlatformCategories(): List<PlatformCategoryDTO> {
        val httpClient = getKtorHttpClientInstance()
        try {
            val baseUrl = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val response =
                httpClient.request(urlString = baseUrl + "/api/platform/categories") {
                    method = HttpMethod.Get
                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                    }
                }
            if (response.status.isSuccess()) {
                val categories: List<PlatformCategoryDTO> = response.body()
                return categories
            } else {
                println("getPlatformCategories response code ${response.status.value}")
            }

        } catch (e: Exception) {
            println("getPlatformCategories exception ${e.cause}")
        } finally {
            httpClient.close()
        }
        return emptyList()
    }

    /**
     * Posts the form field disclaimerAccept=1, URL-encoded by submitForm, to the root of the
     * stored platform's URL. The cookie is the argument when given, otherwise the stored cookie.
     * Any 2xx or a 302 counts as accepted. Since the shared client does not follow redirects, a
     * 302 is judged as it arrives.
     */
    suspend fun acceptConsent(cookieToConsent: String? = null): Boolean {
        val cookie = cookieToConsent ?: userPreference.cookie

        try {

            val url = StringBuilder().apply {
                append(userPreference.platformData?.urlWithProtocol)
                append('/')
            }.toString()
            val response = unauthorizedKtorHttpClient
                .submitForm(
                    url = url,
                    formParameters = parameters {
                        append("disclaimerAccept", "1")
                    }
                ) { headers { header("cookie", cookie) } }

            if (response.status.isSuccess() ||
                response.status == HttpStatusCode.Found
            ) {
                return true
            } else {
                return false
            }
        } catch (e: Exception) {
            println("acceptConsent exception ${e.cause}")
        }
        return false
    }

    /**
     * Asks the API for the teaser brands of the stored platform. When no platform is stored, an
     * empty URL is sent. Only exactly 200 is decoded; any other status or a failure gives an empty
     * list.
     */
    suspend fun requestTeaserBrands(): List<BrandDTO> {
        try {
            val baseUrl = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val response =
                unauthorizedKtorHttpClient.request(
                    urlString = baseUrl + "/api/platform/teaser-brands"
                ) {
                    method = HttpMethod.Post

                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                    }
                    contentType(ContentType.Application.Json)
                    setBody(
                        PlatformUrlRequest(
                            url = userPreference.platformData?.url ?: ""
                        )
                    )
                }
            if (response.status.value == HttpStatusCode.OK.value) {
                val brandDTO: List<BrandDTO> = response.body()
                return brandDTO
            } else {
                println("requestTeaserBrands response code ${response.status.value}")
            }

        } catch (e: Exception) {
            println("requestTeaserBrands exception ${e.cause}")
        }
        return emptyList()
    }

    /**
     * Follows the same pattern as requestTeaserBrands but posts to the design endpoint. It returns
     * null on a non-200 status or a failure.
     */
    suspend fun requestPlatformDesign(): PlatformDesignDTO? {
        try {
            val baseUrl = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val response =
                unauthorizedKtorHttpClient.request(
                    urlString = baseUrl + "/api/platform/design"
                ) {
                    method = HttpMethod.Post

                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                    }
                    contentType(ContentType.Application.Json)
                    setBody(
                        PlatformUrlRequest(
                            url = userPreference.platformData?.url ?: ""
                        )
                    )
                }
            if (response.status.value == HttpStatusCode.OK.value) {
                val platformDesign: PlatformDesignDTO? = response.body()
                return platformDesign
            } else {
                println("requestPlatformDesign response code ${response.status.value}")
            }

        } catch (e: Exception) {
            println("requestPlatformDesign exception ${e.cause}")
        }
        return null
    }

    /**
     * Fetches the stored platform's texts as a map keyed by string. The map is decoded only on
     * exactly 200; other statuses and failures give null.
     */
    suspend fun requestPlatformTexts(): Map<String, PlatformText>? {
        try {
            val baseUrl = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val response =
                unauthorizedKtorHttpClient.request(
                    urlString = baseUrl + "/api/platform/texts"
                ) {
                    method = HttpMethod.Post

                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                    }
                    contentType(ContentType.Application.Json)
                    setBody(
                        PlatformUrlRequest(
                            url = userPreference.platformData?.url ?: ""
                        )
                    )
                }
            if (response.status.value == HttpStatusCode.OK.value) {
                val platformTexts: Map<String, PlatformText>? = response.body()
                return platformTexts
            } else {
                println("requestPlatformTexts response code ${response.status.value}")
            }

        } catch (e: Exception) {
            println("requestPlatformTexts exception ${e.cause}")
        }
        return null
    }

    /**
     * Takes the platform URL as an argument instead of reading userPreference, so it works whether
     * or not a platform is stored. Unlike the three calls above, it accepts any 2xx status, not
     * only 200.
     */
    suspend fun requestPlatformInfo(platformUrl: String): PlatformInfo? {
        try {
            val baseUrl = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val response =
                unauthorizedKtorHttpClient.request(
                    urlString = baseUrl + "/api/platform/info"
                ) {
                    method = HttpMethod.Post

                    headers {
                        header(HttpHeaders.Accept, ContentType.Application.Json)
                    }
                    contentType(ContentType.Application.Json)
                    setBody(
                        PlatformUrlRequest(url = platformUrl)
                    )
                }
            if (response.status.isSuccess()) {
                val platformInfo: PlatformInfo? = response.body()
                return platformInfo
            } else {
                println("requestPlatformInfo response code ${response.status.value}")
            }

        } catch (e: java.lang.Exception) {
            println("requestPlatformInfo exception ${e.cause}")
        }
        return null
    }

}
