/*
 * Keeps the signed-in session (selected platform, login token, refresh token, session cookie and
 * consent) in UserPreference and mirrors each value in a state flow, from which isLoggedIn and
 * shouldShowConsent are derived. A login stores the tokens, then trades the refresh token for a
 * cookie. verifyCookie and checkAndGetCookie renew that cookie when it has under an hour left or
 * when the cookie manager holds a different value, and log out if renewal fails. A single Mutex
 * serializes login, cookie checks and logout. Code already holding it calls logout(false), because
 * a kotlinx Mutex is not reentrant and locking again would suspend forever. Onboarding flags are
 * kept separately in OnboardingPreference.
 */
package de.vallador.shared.data.repository

import de.vallador.shared.CorePushNotificationClient
import de.vallador.shared.config.NativeAppHandler
import de.vallador.shared.data.KMMCookieManager
import de.vallador.shared.data.network.PlatformApi
import de.vallador.shared.data.network.login.LegacyError
import de.vallador.shared.data.network.login.LoginRequest
import de.vallador.shared.data.network.login.LoginRequestSaml
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.network.login.RefreshTokenRequest
import de.vallador.shared.data.network.platform.BrandDTO
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.preferences.search.SearchRepository
import de.vallador.shared.data.preferences.user.UserPreference

import io.github.aakira.napier.Napier
import io.ktor.http.parseServerSetCookieHeader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

class UserRepository(
    private val onboardingPreference: OnboardingPreference,
    private val userPreference: UserPreference,
    private val platformApi: PlatformApi,
    private val corePushNotificationClient: CorePushNotificationClient,
    private val searchRepository: SearchRepository,
    private val nativeAppHandler: NativeAppHandler,
) {

    val platformDataFlow: MutableStateFlow<PlatformData?> = MutableStateFlow(null)
    private val _cookieFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    /**
     * Each non-null cookie goes through checkAndGetCookie, which takes the mutex and may refresh
     * the cookie. A refreshed value is written back into _cookieFlow and therefore emitted again.
     * Equal values are conflated by the state flow.
     */
    var cookieFlow: Flow<String?> = _cookieFlow.map { cookie ->
        if (cookie != null) checkAndGetCookie() else null
    }
    val loginTokenFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    val refreshTokenFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    private val consentApprovedFlow: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    private val mutex = Mutex()

    /**
     * Seeds every flow from stored preferences so a restarted app resumes the saved session. It
     * runs after the flow properties above, because initializers execute in textual order.
     */
    init {
        platformDataFlow.value = getSelectedPlatform()
        loginTokenFlow.value = getLoginToken()
        refreshTokenFlow.value = getRefreshToken()
        _cookieFlow.value = getCookie()
        consentApprovedFlow.value = getConsent()
    }

    /**
     * True only when a platform, a non-empty login token, a cookie and consent equal to true are
     * all present.
     */
    val isLoggedIn: Flow<Boolean> = combine(
        platformDataFlow,
        loginTokenFlow,
        _cookieFlow,
        consentApprovedFlow,
    ) { platformData, loginToken, cookie, consentApproved ->
        platformData != null && !loginToken.isNullOrEmpty() && cookie != null && consentApproved == true
    }.distinctUntilChanged()

    /**
     * Same inputs as isLoggedIn, except that consent is null or false. The two flows are therefore
     * never true at the same time.
     */
    val shouldShowConsent: Flow<Boolean> = combine(
        platformDataFlow,
        loginTokenFlow,
        _cookieFlow,
        consentApprovedFlow,
    ) { platformData, loginToken, cookie, consentApproved ->
        platformData != null && !loginToken.isNullOrEmpty() && cookie != null && consentApproved != true
    }.distinctUntilChanged()

    fun shouldShowWizard(): Boolean {
        return onboardingPreference.onBoardingShown.not()
    }

    fun endWizard() {
        onboardingPreference.onBoardingShown = true
    }

    fun isNotificationPermissionSelected(): Boolean {
        return onboardingPreference.notificationPermissionIsSelected
    }

    fun selectNotificationSelected() {
        onboardingPreference.notificationPermissionIsSelected = true
    }

    /**
     * Resets both flags so the wizard and the notification prompt appear again.
     */
    fun clearOnboardingCache() {
        onboardingPreference.onBoardingShown = false
        onboardingPreference.notificationPermissionIsSelected = false
    }

    /**
     * Also re-reads cookie and consent from preferences, so their flows match what is stored
     * whenever the token changes.
     */
    private fun setLoginToken(loginToken: String?) {
        userPreference.loginToken = loginToken
        loginTokenFlow.value = loginToken
        _cookieFlow.value = getCookie()
        consentApprovedFlow.value = getConsent()
    }

    /**
     * Returns silently when there is no stored cookie, platform, URL or expiry. Push attributes
     * are refreshed before the expiry check, so they update even when no renewal follows.
     */
    suspend fun verifyCookie() {
        Napier.d("verifyCookie before lock")
        mutex.withLock {
            Napier.d("verifyCookie before in lock")
            val parsedCookie = getCookie()?.let { parseServerSetCookieHeader(it) } ?: return
            val platformData = userPreference.platformData ?: return
            val urlWithProtocol = platformData.urlWithProtocol ?: return
            val storedCookie = KMMCookieManager().getCookie(urlWithProtocol, parsedCookie.name)
            Napier.d("verifyCookie webViewStoredCookie exists=${storedCookie != null} kmmStoredCookie ${parsedCookie.name}")
            updatePushNotificationAttributes(platformData)

            val expiresTimestamp = parsedCookie.expires?.timestamp
            Napier.d("verifyCookie expiresTimestamp $expiresTimestamp")
            expiresTimestamp ?: return
            // Refresh cookie when remaining time to expire is below one hour
            val renewalExpiresTimestamp = 3600000
            // && binds tighter than ||, so a mismatch only counts when the cookie manager actually
            // has a stored cookie.
            if (
                expiresTimestamp - renewalExpiresTimestamp < Clock.System.now().toEpochMilliseconds()
                || storedCookie != null && storedCookie != parsedCookie.value
            ) {
                Napier.d("Request cookie on verifyCookie")
                requestCookie(true) ?: run {
                    Napier.d("verifyCookie logout")
                    // Unlocked variant, because this coroutine already holds the mutex.
                    logout(false)
                }
            }
        }
    }

    /**
     * Returns the stored cookie when it is still fresh or when a refresh was tried under five
     * seconds ago. Otherwise it returns the newly requested cookie, or null after logging out when
     * the request fails.
     */
    internal suspend fun checkAndGetCookie(): String? {
        Napier.d("checkAndGetCookie before lock")
        return mutex.withLock {
            Napier.d("checkAndGetCookie in lock")
            val cookie = getCookie() ?: return null
            val parsedCookie = parseServerSetCookieHeader(cookie)
            val platformData = userPreference.platformData ?: return null
            val urlWithProtocol = platformData.urlWithProtocol ?: return null
            val storedCookie = KMMCookieManager().getCookie(urlWithProtocol, parsedCookie.name)
            val expiresTimestamp = parsedCookie.expires?.timestamp
            Napier.d("checkAndGetCookie expiresTimestamp $expiresTimestamp")
            expiresTimestamp ?: return null
            // Refresh cookie when remaining time to expire is below one hour
            val renewalExpiresTimestamp = 3600000
            if (
                expiresTimestamp - renewalExpiresTimestamp < Clock.System.now().toEpochMilliseconds()
                || storedCookie != null && storedCookie != parsedCookie.value
            ) {
                // Allow at most one refresh request every 5 seconds
                val readyForCheck = userPreference.lastCookieCheck + 5000 < Clock.System.now().toEpochMilliseconds()
                if (!readyForCheck) {
                    Napier.d("checkAndGetCookie readyForCheck = $readyForCheck")
                    return cookie
                }
                // Stamped before the request, so a failed attempt also starts the five-second
                // window.
                userPreference.lastCookieCheck = Clock.System.now().toEpochMilliseconds()
                Napier.d("checkAndGetCookie Request cookie on check and get cookie")
                requestCookie(true) ?: run {
                    Napier.d("checkAndGetCookie logout")
                    logout(false)
                    return null
                }
            } else {
                Napier.d("checkAndGetCookie is not expired")
                return cookie
            }
        }
    }

    /**
     * A null platform clears the selection, which makes isLoggedIn false.
     */
    fun onPlatformSelected(platform: PlatformData?) {
        userPreference.platformData = platform
        platformDataFlow.value = platform
    }

    suspend fun searchPlatform(query: String): List<PlatformData> {
        return platformApi.searchPlatform(query)
    }

    /**
     * Runs under the mutex. requestCookie() takes its default refresh token from preferences, so
     * it sees the token just saved. Success needs both a non-empty login token and a cookie. The
     * legacy error is returned whether or not login succeeded.
     */
    suspend fun login(username: String, password: String, platformData: PlatformData): Pair<Boolean, LegacyError?> {
        return mutex.withLock {
            val loginResult = platformApi.login(
                LoginRequest(username, password, platformData.url, nativeAppHandler.languageCode)
            )
            if (!loginResult?.authorization?.token.isNullOrEmpty()) {
                setLoginToken(loginResult!!.authorization!!.token)
            }
            val refreshToken = loginResult?.authorization?.refreshToken
            val cookie: String? = if (!refreshToken.isNullOrEmpty()) {
                setRefreshToken(refreshToken)
                println("Request cookie on login")
                requestCookie() ?: run {
                    logout(false)
                    null
                }
            } else {
                null
            }
            val loginSuccess = !loginResult?.authorization?.token.isNullOrEmpty()
                    && cookie != null
            // Platforms without a disclaimer have consent stored as given once the login succeeds.
            if (loginSuccess && !platformData.showDisclaimer) {
                approveConsent()
            }
            Pair(loginSuccess, loginResult?.error?.legacy)
        }
    }

    /**
     * Unlike login, the refresh token is passed explicitly, and consent is accepted on the
     * platform instead of being set only locally.
     */
    suspend fun loginSaml(uid: String, hash: String, platformData: PlatformData): Pair<Boolean, LegacyError?> {
        return mutex.withLock {
            val loginResult = platformApi.loginSAML(
                LoginRequestSaml(uid, hash, platformData.url)
            )
            if (!loginResult?.authorization?.token.isNullOrEmpty()) {
                setLoginToken(loginResult!!.authorization!!.token)
            }
            val refreshToken = loginResult?.authorization?.refreshToken
            val cookie: String? = if (!refreshToken.isNullOrEmpty()) {
                setRefreshToken(refreshToken)
                println("Request cookie on login")
                requestCookie(refreshToken = refreshToken) ?: run {
                    logout(false)
                    null
                }
            } else {
                null
            }
            val loginSuccess = !loginResult?.authorization?.token.isNullOrEmpty()
                    && cookie != null
            // On a failed platform acceptance, consent is stored as false and shouldShowConsent
            // becomes true.
            if (loginSuccess && cookie != null) {
                approveConsentSilently(cookie)
            }
            Pair(loginSuccess, loginResult?.error?.legacy)
        }
    }

    /**
     * Pass false only when the caller already holds the mutex.
     */
    suspend fun logout(shouldLock: Boolean = true) {
        Napier.d("logout shouldLock=$shouldLock")
        if (!shouldLock) {
            cleanUp()
            return
        }
        mutex.withLock {
            cleanUp()
        }
    }

    suspend fun logoutAndExcludeInvalidatingRefreshToken() {
        // If the mutex is held by anyone at this moment, cleanup runs without acquiring it.
        // Otherwise it is acquired. Either way the refresh token is not invalidated on the server.
        val shouldLock = !mutex.isLocked
        if (!shouldLock) {
            cleanUp(true)
        } else {
            mutex.withLock {
                cleanUp(true)
            }
        }
    }

    /**
     * Takes no lock, so login can call it while holding the mutex.
     */
    suspend fun approveConsent() {
        setConsent(true)
        updatePushNotificationAttributes(userPreference.platformData)
    }

    suspend fun requestHomeUrlWithLang(url: String) {
        mutex.withLock {
            val cookie = getCookie()
            // The cookie may be null here; it is passed through unchanged.
            val success = platformApi.requestHomeUrlWithSelectedLang(url, cookie)
            if (success) {
                Napier.d("Change language success")
            } else {
                Napier.d("Change language failed")
            }
        }
    }

    fun reloadPlatformData() {
        platformDataFlow.value = getSelectedPlatform()
    }

    suspend fun getTeaserBrands(): List<BrandDTO> {
        mutex.withLock {
            // Returning from inside the inline withLock still releases the mutex.
            return platformApi.requestTeaserBrands()
        }
    }

    /**
     * Accepts the consent on the platform without user interaction
     */
    private suspend fun approveConsentSilently(cookie: String): Boolean =
        platformApi.acceptConsent(cookie).also { isSuccess ->
            setConsent(isSuccess)
            // A refused consent also clears the platform's push attributes.
            if (!isSuccess) {
                updatePushNotificationAttributes(null)
            }
        }

    private fun getSelectedPlatform(): PlatformData? {
        return userPreference.platformData
    }

    private fun getCookie(): String? {
        return userPreference.cookie
    }

    private fun getConsent(): Boolean? {
        return userPreference.consent
    }

    private fun updatePushNotificationAttributes(platformData: PlatformData?) {
        corePushNotificationClient.shouldUpdatePlatformAttributes(platformData)
    }

    /**
     * Persists before emitting, so collectors reading preferences see the new value.
     */
    private fun setCookie(cookie: String?) {
        userPreference.cookie = cookie
        _cookieFlow.value = cookie
    }

    /**
     * The default refresh token is read from preferences at call time, not once at construction.
     */
    private suspend fun requestCookie(
        approveSilently: Boolean = false,
        refreshToken: String? = getRefreshToken()
    ): String? {
        // Without a refresh token no request is made, and the stored cookie is left untouched.
        refreshToken ?: return null
        return platformApi.requestCookie(RefreshTokenRequest(refreshToken))?.also {
            // The cookie is put into the platform cookie manager only when the platform URL is
            // known.
            userPreference.platformData?.urlWithProtocol?.also { urlWithProtocol ->
                KMMCookieManager().storeCookie(urlWithProtocol, it)
            }
            // Consent is settled before setCookie emits the new cookie.
            if (approveSilently) {
                approveConsentSilently(it)
            }
            setCookie(it)
        } ?: run {
            // A failed request clears the stored cookie, which makes isLoggedIn false.
            setCookie(null)
            null
        }
    }

    private fun getLoginToken(): String? {
        return userPreference.loginToken
    }

    private fun getRefreshToken(): String? {
        return userPreference.refreshToken
    }

    private fun setRefreshToken(refreshToken: String?) {
        userPreference.refreshToken = refreshToken
        refreshTokenFlow.value = refreshToken
    }

    private fun setConsent(approved: Boolean?) {
        userPreference.consent = approved
        consentApprovedFlow.value = approved
    }

    /**
     * Clears tokens, consent, cookie, cookies in the cookie manager, push attributes and saved
     * searches, leaving every session flow null.
     */
    private suspend fun cleanUp(excludeInvalidatingRefreshToken: Boolean = false) {
        Napier.d("cleanUp excludeInvalidatingRefreshToken=$excludeInvalidatingRefreshToken")
        if (!excludeInvalidatingRefreshToken) {
            // Must run before setRefreshToken(null) below, otherwise there would be no token left
            // to invalidate.
            getRefreshToken()?.also {
                platformApi.invalidateToken(RefreshTokenRequest(it))
            }
        }
        KMMCookieManager().removeAllCookies()
        setRefreshToken(null)
        // This briefly re-emits the old cookie and consent from preferences; the following two
        // setters null them.
        setLoginToken(null)
        setConsent(null)
        setCookie(null)
        updatePushNotificationAttributes(null)
        searchRepository.removeAllSearchQueries()
        Napier.d("cleanUp end")
    }
}
