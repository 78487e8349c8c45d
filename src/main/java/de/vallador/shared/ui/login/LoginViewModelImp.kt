/*
 * Drives the login screen from two sides: five flow collectors started in init copy the selected
 * platform, consent, cookie and login state into the screen state, and handleEvents runs the
 * user's actions. Selecting a platform stores it and requests its info. The texts, design and
 * brands are loaded by the platform collector, not by selectPlatform itself. Password logins are
 * validated locally first and counted when refused, and that count decides when the support dialog
 * appears.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.domain.ApproveConsentUsecase
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetPlatformDesignUsecase
import de.vallador.shared.domain.GetPlatformInfoUsecase
import de.vallador.shared.domain.GetPlatformTextsUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.GetTeaserBrandsUsecase
import de.vallador.shared.domain.GetXRequestIdUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.LoginSamlUsecase
import de.vallador.shared.domain.LoginUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.domain.SearchPlatformUsecase
import de.vallador.shared.domain.SelectPlatformUsecase
import de.vallador.shared.domain.ShouldShowConsentUsecase
import de.vallador.shared.getXAppVersionCookie
import de.vallador.shared.getXRequestedWithCookie
import de.vallador.shared.ui.login.LoginContract.Effect
import de.vallador.shared.ui.login.LoginContract.Event
import de.vallador.shared.ui.login.LoginContract.State
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The login screen: platform search (typed or scanned), the selected platform's login page with
 * its texts, design and teaser brands, password or SAML login, and the platform's consent.
 */
class LoginViewModelImp(
    getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    shouldShowConsentUsecase: ShouldShowConsentUsecase,
    isLoginUsecase: IsLoginUsecase,
    getCookieUsecase: GetCookieUsecase,
    private val selectPlatformUsecase: SelectPlatformUsecase,
    private val searchPlatformUsecase: SearchPlatformUsecase,
    private val getPlatformInfoUsecase: GetPlatformInfoUsecase,
    private val getPlatformTextsUsecase: GetPlatformTextsUsecase,
    private val getPlatformDesignUsecase: GetPlatformDesignUsecase,
    private val getTeaserBrandsUsecase: GetTeaserBrandsUsecase,
    private val loginUsecase: LoginUsecase,
    private val loginSamlUsecase: LoginSamlUsecase,
    private val approveConsentUsecase: ApproveConsentUsecase,
    private val logoutUsecase: LogoutUsecase,
    private val getXRequestIdUsecase: GetXRequestIdUsecase,
    private val coreConfig: CoreConfig,
) : LoginViewModel() {

    companion object {
        // After this many refused logins in a row the screen offers to contact support.
        private const val FAILED_LOGINS_BEFORE_SUPPORT = 3
        private val emailRegex = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    }

    /**
     * Counts consecutive refused password logins. A success or ResetContactSupportDialog resets
     * it, and it is kept outside the state, so the screen never sees it.
     */
    private var failedLogins = 0

    init {
        getSelectedPlatformUsecase().onEach { platform ->
            setState {
                copy(
                    platform = platform,
                    legalNoticeUrl = platform?.let { "${it.urlWithProtocol}/meta/imprint" }.orEmpty(),
                    privacyUrl = platform?.let { "${it.urlWithProtocol}/meta/privacy" }.orEmpty(),
                    termsOfUseUrl = platform?.let { "${it.urlWithProtocol}/meta/termsofuse" }.orEmpty(),
                    isAssociate = platform != null &&
                        coreConfig.variant.country.associationDomains.any { platform.url.contains(it) },
                    xRequestedId = getXRequestIdUsecase(),
                )
            }
        }.launchIn(viewModelScope)

        // The platform's page for the texts, design and brands is loaded once per selection.
        getSelectedPlatformUsecase().filter { it != null }.onEach { loadPlatformPage() }.launchIn(viewModelScope)

        // showConsent changes only through this flow; AcceptConsent does not set it directly.
        shouldShowConsentUsecase().onEach { setState { copy(showConsent = it) } }.launchIn(viewModelScope)

        // Cookies are rebuilt only when the cookie flow emits, using the platform already in the
        // state, so a platform change alone does not rebuild them. A missing cookie or platform
        // gives an empty list.
        getCookieUsecase().onEach { cookie ->
            val platform = viewState.value.platform
            setState { copy(cookies = if (cookie == null || platform == null) emptyList() else webCookies(cookie, platform)) }
        }.launchIn(viewModelScope)

        // A login that is already complete when the screen opens is not announced again.
        isLoginUsecase().drop(1).filter { it }.onEach { setEffect(Effect.UserSignedIn) }.launchIn(viewModelScope)
    }

    override fun setInitialState() = State()

    override fun handleEvents(event: Event) {
        when (event) {
            is Event.SearchPlatform -> viewModelScope.launch {
                setState { copy(searchInProgress = true) }
                val suggestions = searchPlatformUsecase(event.query)
                setState { copy(suggestions = suggestions, searchInProgress = false) }
            }

            is Event.PlatformSelected -> viewModelScope.launch { selectPlatform(event.platform) }

            Event.ScanSelected -> setState { copy(suggestions = emptyList()) }

            // The scanned code holds the platform's address; the platform with that host is
            // selected.
            is Event.ScanResult -> viewModelScope.launch {
                val host = event.text.trim().substringAfter("://").substringBefore("/")
                // An empty host skips the search. Otherwise the platform's url must equal the
                // host, ignoring case, so "Shop.Example.com" matches "shop.example.com".
                val platform = host.takeIf { it.isNotEmpty() }
                    ?.let { searchPlatformUsecase(it) }
                    ?.find { it.url.equals(host, ignoreCase = true) }
                if (platform == null) {
                    setEffect(Effect.ScanError)
                } else {
                    setEffect(Effect.ScanSuccess)
                    selectPlatform(platform)
                }
            }

            Event.BackToSelection -> {
                selectPlatformUsecase(null)
                // The page collector ignores null platforms, so the texts, design, brands and
                // suggestions are cleared here by hand.
                setState { copy(platformTexts = null, platformDesign = null, brands = emptyList(), suggestions = emptyList()) }
            }

            is Event.LoginPressed -> {
                // Without a selected platform the press is ignored and no error is shown.
                val platform = viewState.value.platform ?: return
                // The email is trimmed both for the check and for the login; the password is not
                // trimmed and is only checked for being non-empty.
                val isInvalidEmail = !emailRegex.matches(event.email.trim())
                val isInvalidPassword = event.password.isEmpty()
                // Both flags are written even when valid, which clears the errors of an earlier
                // attempt.
                setState { copy(isInvalidEmail = isInvalidEmail, isInvalidPassword = isInvalidPassword) }
                if (isInvalidEmail || isInvalidPassword) return
                viewModelScope.launch {
                    setState { copy(isLoading = true) }
                    val (success, error) = loginUsecase(event.email.trim(), event.password, platform)
                    if (success) {
                        failedLogins = 0
                        setState { copy(isLoading = false, isInvalidInput = false, errorMessage = null) }
                        setEffect(Effect.LoginSuccess)
                    } else {
                        // The third refused login in a row sets failedLogins to 3 and shows the
                        // dialog. Later refusals keep it shown until ResetContactSupportDialog,
                        // and a success resets the count without hiding it.
                        failedLogins++
                        setState {
                            copy(
                                isLoading = false,
                                isInvalidInput = true,
                                errorMessage = error?.message,
                                showContactSupportDialog = failedLogins >= FAILED_LOGINS_BEFORE_SUPPORT,
                            )
                        }
                        setEffect(Effect.LoginFailed)
                    }
                }
            }

            is Event.LoginSaml -> {
                val platform = viewState.value.platform ?: return
                // SAML logins skip the input checks and failedLogins, and the returned error is
                // discarded.
                viewModelScope.launch {
                    setState { copy(isLoading = true) }
                    val (success, _) = loginSamlUsecase(event.uid, event.hash, platform)
                    setState { copy(isLoading = false) }
                    setEffect(if (success) Effect.LoginSuccess else Effect.LoginSamlFailed)
                }
            }

            // Back to the search: the session ends and the platform is given up.
            Event.Logout -> viewModelScope.launch {
                // The repository logout completes before BackToSelection clears the platform;
                // BackToSelection is called directly rather than through setEvent.
                logoutUsecase()
                handleEvents(Event.BackToSelection)
            }

            Event.AcceptConsent -> viewModelScope.launch { approveConsentUsecase() }

            is Event.CheckEmail -> setState { copy(isInvalidEmail = !emailRegex.matches(event.email.trim())) }

            Event.ClearInvalidStates -> setState {
                copy(isInvalidEmail = false, isInvalidPassword = false, isInvalidInput = false, errorMessage = null)
            }

            Event.ResetContactSupportDialog -> {
                // Resetting the count means three new refusals are needed before the dialog
                // returns.
                failedLogins = 0
                setState { copy(showContactSupportDialog = false) }
            }
        }
    }

    private suspend fun selectPlatform(platform: PlatformData) {
        setState { copy(isLoading = true) }
        // The page data comes through the platform collector, not from here. The Task returned by
        // the info request is ignored, and isLoading is cleared whether the request succeeded or
        // failed.
        selectPlatformUsecase(platform)
        // The info brings the platform's login type, languages and disclaimer.
        getPlatformInfoUsecase()
        setState { copy(isLoading = false, suggestions = emptyList()) }
    }

    private suspend fun loadPlatformPage() {
        // The three requests run one after another, and the state is set once with all three
        // results, so the page updates in one step.
        val texts = getPlatformTextsUsecase()
        val design = getPlatformDesignUsecase()
        val brands = getTeaserBrandsUsecase()
        setState { copy(platformTexts = texts, platformDesign = design, brands = brands) }
    }

    private fun webCookies(cookie: String, platform: PlatformData): List<String> {
        // Returns the session cookie, followed by the app version and X-Requested-With cookies
        // built for the platform's domain from the configuration.
        val domain = platform.constructPlatformDomainFromConfig()
        return listOf(
            cookie,
            getXAppVersionCookie(domain),
            getXRequestedWithCookie(domain, coreConfig.variant.apiConfig.xRequestedWithValue),
        )
    }
}
