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
                // Only the first platform value is read, so a later platform change alone does not
                // rebuild the cookies; a new cookie emission does.
                val platform = getSelectedPlatformUsecase().firstOrNull()
                val selectedPlatformUrl = platform?.constructPlatformDomainFromConfig().orEmpty()

                val xRequestedWithValue = coreConfig.variant.apiConfig.xRequestedWithValue

                setState {
                    copy(
                        webViewCookies = listOf(
                            jSessionCookie,
                            getXAppVersionCookie(selectedPlatformUrl),
                            getXRequestedWithCookie(selectedPlatformUrl, xRequestedWithValue)
                        )
                    )
                }
            }.launchIn(getViewModelScope())

        getSelectedPlatformUsecase()
            .onEach { platformData ->
                if (platformData != null) {
                    platformData.urlWithProtocol.let { url ->
                        setState {
                            copy(
                                portalTitle = platformData.shortName ?: platformData.name,
                                portalUrl = url,
                                imprintUrl = "$url/meta/imprint",
                                dashboardUrl = url,
                                savedItemsUrl = "$url/bookmark",
                                profileUrl = "$url/account/id/1",
                                searchUrl = "$url/search",
                                isAssociationActive = coreConfig.variant.country.associationDomains.any { platformData.url.contains(it)}
                            )
                        }
                    }
                }
                // Runs even for null, so selectedPlatform clears while the URL fields keep their
                // last values.
                setState { copy(selectedPlatform = platformData) }
            }.launchIn(getViewModelScope())

        isLoginUsecase()
            .onEach {
                setState { copy(isUserLoggedIn = it) }
            }.launchIn(getViewModelScope())

        getDummyErrorPageStateUseCase()
            .onEach {
                setState {
                    copy(
                        isDummyErrorPageActive = it && coreConfig.variant.buildVariant != BuildVariant.LIVE
                    )
                }
            }
            .launchIn(getViewModelScope())
    }

    override fun setInitialState() = HomeContract.State()

    override fun handleEvents(event: HomeContract.Event) {
        when (event) {
            is HomeContract.Event.Logout -> {
                // Logout runs in the view model scope and is cancelled if that scope ends first.
                getViewModelScope().launch {
                    println("Logout invoked viewmodel home")
                    logoutUsecase()
                }
            }
            is HomeContract.Event.VerifyCookie -> {
                getViewModelScope().launch {
                    verifyCookieExpirationUsecase()
                }
            }
            // Only emits an effect; the state is left unchanged.
            HomeContract.Event.OnItemReselected -> {
                setEffect(HomeContract.Effect.Reselected)
            }
        }
    }
}
