/*
 * Builds the home screen state by collecting four use-case flows in the view model scope, and
 * merges each emission into the shared state through setState. It also turns screen events into a
 * logout, a cookie check or a reselect effect. The cookie flow reads the current platform once for
 * each cookie it receives. The platform flow drives the name, the page URLs and the platform
 * itself. Because the two flows run on their own, their updates to state can arrive in either
 * order.
 */
package de.vallador.shared.ui.home

import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetDummyErrorPageStateUseCase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.domain.VerifyCookieExpirationUsecase
import de.vallador.shared.getXAppVersionCookie
import de.vallador.shared.getXRequestedWithCookie
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class HomeViewModelImp(
    private val getCookieUsecase: GetCookieUsecase,
    private val getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    private val isLoginUsecase: IsLoginUsecase,
    private val logoutUsecase: LogoutUsecase,
    private val verifyCookieExpirationUsecase: VerifyCookieExpirationUsecase,
    private val coreConfig: CoreConfig,
    private val getDummyErrorPageStateUseCase: GetDummyErrorPageStateUseCase
) : HomeViewModel() {

    init {
        getCookieUsecase()
            .onEach { jSessionCookie ->
                jSessionCookie ?: return@onEach
                // Only the first platform value is taken, so a later platform change does not
                // rebuild the cookies until the session cookie flow emits again.
                val platform = getSelectedPlatformUsecase().firstOrNull()
                // With no platform the domain falls back to an empty string, and both extra
                // cookies are still built with it.
                val selectedPlatformUrl = platform?.constructPlatformDomainFromConfig().orEmpty()

                val xRequestedWithValue = coreConfig.variant.apiConfig.xRequestedWithValue

                // The list always holds three cookies in a fixed order: the session cookie, then
                // the app version cookie, then the requested-with cookie, all scoped to the same
                // platform domain.
                setState {
                    copy(
                        cookies = listOf(
                            jSessionCookie,
                            getXAppVersionCookie(selectedPlatformUrl),
                            getXRequestedWithCookie(selectedPlatformUrl, xRequestedWithValue)
                        )
                    )
                }
            }.launchIn(viewModelScope)

        getSelectedPlatformUsecase()
            .onEach { platformData ->
                if (platformData != null) {
                    platformData.urlWithProtocol.let { url ->
                        setState {
                            // Every page URL is the platform base with a fixed path appended.
                            // isAssociate is true when the raw platform URL contains any of the
                            // country's association domains as a substring.
                            copy(
                                platformName = platformData.shortName ?: platformData.name,
                                homeUrl = url,
                                imprintUrl = "$url/meta/imprint",
                                dashboardUrl = url,
                                bookmarksUrl = "$url/bookmark",
                                profileUrl = "$url/account/id/1",
                                searchUrl = "$url/search",
                                nearbyUrl = "$url/nearby",
                                isAssociate = coreConfig.variant.country.associationDomains.any { platformData.url.contains(it)}
                            )
                        }
                    }
                }
                // Runs even for null, so platform clears while the URL fields keep their
                // last values.
                setState { copy(platform = platformData) }
            }.launchIn(viewModelScope)

        isLoginUsecase()
            .onEach {
                setState { copy(isLoggedIn = it) }
            }.launchIn(viewModelScope)

        getDummyErrorPageStateUseCase()
            .onEach {
                // The flag only enables the dummy error page outside LIVE builds, so a LIVE build
                // keeps it false whatever the use case emits.
                setState {
                    copy(
                        dummyErrorPageEnabled = it && coreConfig.variant.buildVariant != BuildVariant.LIVE
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    override fun setInitialState() = HomeContract.State()

    /**
     * Logout and cookie verification are launched in viewModelScope and return at once.
     * Reselection only emits an effect and touches no state.
     */
    override fun handleEvents(event: HomeContract.Event) {
        when (event) {
            is HomeContract.Event.Logout -> {
                viewModelScope.launch {
                    println("Logout invoked viewmodel home")
                    logoutUsecase()
                }
            }
            is HomeContract.Event.VerifyCookie -> {
                viewModelScope.launch {
                    verifyCookieExpirationUsecase()
                }
            }
            HomeContract.Event.OnItemReselected -> {
                setEffect(HomeContract.Effect.Reselected)
            }
        }
    }
}
