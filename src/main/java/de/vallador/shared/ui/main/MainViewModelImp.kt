/*
 * Drives the main screen's start-up state by turning login status, onboarding preferences and the
 * platform design into MainContract state and one-off navigation effects. A single login-status
 * collector, started in init and restarted after EndWizard, routes the user: home when logged in
 * with a cookie, a cookie rebuild when the cookie is missing, and onboarding or login when logged
 * out. Two further collectors in init mirror the notification preference and the platform design
 * into state. Screen events update preferences or state directly.
 */
package de.vallador.shared.ui.main

import de.vallador.shared.getXAppVersionCookie
import de.vallador.shared.getXRequestedWithCookie
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.repository.UserRepository
import de.vallador.shared.domain.CleanupPlatformInfoAndLoginTokens
import de.vallador.shared.domain.EndWizardUsecase
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetPlatformDesignDataFlowUsecase
import de.vallador.shared.domain.GetPlatformDesignUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.MigratePlatformIfNeededUseCase
import de.vallador.shared.domain.SelectPlatformUsecase
import de.vallador.shared.domain.ShouldShowWizardUsecase
import de.vallador.shared.domain.VerifyCookieExpirationUsecase

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MainViewModelImp(
    val endWizardUseCase: EndWizardUsecase,
    getPlatformDesignDataFlowUsecase: GetPlatformDesignDataFlowUsecase,
    private val getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    private val selectPlatformUsecase: SelectPlatformUsecase,
    private val shouldShowWizardUsecase: ShouldShowWizardUsecase,
    private val isLoginUseCase: IsLoginUsecase,
    private val verifyCookieExpirationUsecase: VerifyCookieExpirationUsecase,
    private val getCookieUsecase: GetCookieUsecase,
    private val getPlatformDesignUsecase: GetPlatformDesignUsecase,
    private val coreConfig: CoreConfig,
    private val onboardingPreference: OnboardingPreference,
    private val migratePlatformIfNeededUseCase: MigratePlatformIfNeededUseCase,
    private val cleanupPlatformInfoAndLoginTokens: CleanupPlatformInfoAndLoginTokens,
    private val userRepository: UserRepository,
) : MainViewModel() {

    /**
     * Holds the running login-status collector so checkLoginStatus can cancel it before starting
     * another; it is null only until init runs.
     */
    private var loginStatusJob: Job? = null

    init {
        checkLoginStatus(isLoginUseCase, shouldShowWizardUsecase)

        // Mirrors the preference flow into state for as long as viewModelScope lives.
        onboardingPreference.notificationPermissionIsSelectedFlow.onEach {
            setState { copy(notificationPermissionIsSelected = it) }
        }.launchIn(viewModelScope)

        getPlatformDesignDataFlowUsecase().onEach { design ->
            // Without a stored design, fetch it when a platform is already selected
            design ?: getSelectedPlatformUsecase().firstOrNull()?.also {
                getPlatformDesignUsecase()
            }
            // State takes the emitted value as it is, so platformDesign stays null until the flow
            // emits a non-null design.
            setState { copy(platformDesign = design) }
        }.launchIn(viewModelScope)

    }

    /**
     * Both flags start false, so onboarding is not shown before the login collector reports.
     */
    override fun setInitialState() = MainContract.State(isLoggedIn = false, shouldShowOnBoarding = false)

    override fun handleEvents(event: MainContract.Event) {
        when (event) {
            is MainContract.Event.EndWizard -> {
                // Onboarding is hidden first, then the wizard end is recorded, then the login
                // check restarts so the user is routed with the updated preferences.
                setState { copy(shouldShowOnBoarding = false) }
                endWizardUseCase()
                checkLoginStatus(isLoginUseCase, shouldShowWizardUsecase)
            }

            MainContract.Event.ClearOnboardingCache -> userRepository.clearOnboardingCache()
            // Unlike EndWizard, this only records the wizard end and leaves state and the login
            // check as they are.
            MainContract.Event.OnboardingSeen -> endWizardUseCase()
            MainContract.Event.NotificationItemSelected -> {
                // State is not set here; its notificationPermissionIsSelected field follows
                // notificationPermissionIsSelectedFlow, collected in init.
                onboardingPreference.notificationPermissionIsSelected = true
            }

            is MainContract.Event.UsePlatformStatusBarColor -> setState {
                copy(
                    forcePlatformStatusBarColor = event.usePlatformStatusBarColor
                )
            }
        }
    }

    private fun checkLoginStatus(
        isLoginUseCase: IsLoginUsecase,
        shouldShowWizardUsecase: ShouldShowWizardUsecase
    ) {
        // One collector at a time; a new check replaces the one before.
        loginStatusJob?.cancel()
        loginStatusJob = isLoginUseCase()
            .onEach { isLogin ->
                if (isLogin) {
                    // A logged-in user who never saw onboarding has platform info and tokens
                    // cleaned up, and this emission sends no state or effect.
                    if (!onboardingPreference.onBoardingShown) {
                        cleanupPlatformInfoAndLoginTokens()
                        return@onEach
                    }
                    setState { copy(isLoading = true, shouldShowOnBoarding = false) }
                    // A stored cookie sends the user straight home without running the expiration
                    // check.
                    val cookie = getCookieUsecase().firstOrNull()
                    if (cookie != null) {
                        setEffect(MainContract.Effect.NavigateToHome)
                    } else {
                        // isLoading is true only while the expiration check and cookie rebuild
                        // run and is cleared afterwards, whether or not an update is sent.
                        setState { copy(isLoading = true) }
                        verifyCookieExpirationUsecase()
                        val selectedPlatformInfo = getSelectedPlatformUsecase().firstOrNull()
                        val selectedPlatformUrl: String? = selectedPlatformInfo?.urlWithProtocol
                        // The cookie is read again after the expiration check.
                        // UpdateCookieRequired is sent only when both this cookie and the platform
                        // URL are non-null; otherwise the check ends with only the loading flag
                        // cleared.
                        val cookieString = getCookieUsecase().firstOrNull()
                        if (cookieString != null && selectedPlatformUrl != null) {
                            val selectedPlatformDomain = selectedPlatformInfo.constructPlatformDomainFromConfig()
                            val requestedWithValue = coreConfig.variant.apiConfig.xRequestedWithValue
                            val cookieXAppVersion =
                                getXAppVersionCookie(selectedPlatformDomain)
                            val cookieXRequestedWithValue =
                                getXRequestedWithCookie(selectedPlatformDomain, requestedWithValue)
                            // The order is fixed: the stored cookie, then the app-version cookie,
                            // then the requested-with cookie, both built for the domain derived
                            // from the selected platform.
                            val cookies =
                                listOf(
                                    cookieString,
                                    cookieXAppVersion,
                                    cookieXRequestedWithValue
                                )
                            setEffect(
                                MainContract.Effect.UpdateCookieRequired(
                                    selectedPlatformUrl,
                                    cookies
                                )
                            )
                        }
                        setState { copy(isLoading = false) }
                    }
                } else {
                    val selectedPlatformInfo = getSelectedPlatformUsecase().firstOrNull()
                    // A logged-out user who never saw onboarding loses any stored platform
                    // selection, which is reset by selecting null.
                    if (!onboardingPreference.onBoardingShown && selectedPlatformInfo != null) {
                        selectPlatformUsecase(null)
                    }
                    // Migration runs before state is set, so the wizard decision below is made
                    // after it.
                    migratePlatformIfNeededUseCase()
                    setState {
                        copy(
                            isLoading = false,
                            shouldShowOnBoarding = shouldShowWizardUsecase(),
                            notificationPermissionIsSelected = onboardingPreference.notificationPermissionIsSelected
                        )
                    }
                    // The wizard check is called again here rather than read back from state. true
                    // sends NavigateToOnboarding and false sends NavigateToLogin.
                    if (shouldShowWizardUsecase())
                        setEffect(MainContract.Effect.NavigateToOnboarding)
                    else
                        setEffect(MainContract.Effect.NavigateToLogin)
                }
            }
            .launchIn(viewModelScope)
    }
}
