/*
 * Shows developer diagnostics: the stored cookie string with its Expires time in seconds, the
 * login token with its decoded JWT payload, the refresh token, and a dummy error page flag. Init
 * collects four use-case flows in viewModelScope, and each emission copies only its own fields
 * into State, so the flows update independently in any order. Toggle events write a new flag value
 * but never set state directly; the screen changes when the flag flow re-emits.
 */
package de.vallador.shared.ui.settings.developer

import de.vallador.shared.JwtParser
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetDummyErrorPageStateUseCase
import de.vallador.shared.domain.GetLoginTokenUsecase
import de.vallador.shared.domain.GetRefreshTokenUsecase
import de.vallador.shared.domain.UpdateDummyErrorPageStateUseCase
import de.vallador.shared.ui.settings.developer.DeveloperOptionsContract.Event
import de.vallador.shared.ui.settings.developer.DeveloperOptionsContract.State
import io.ktor.http.parseServerSetCookieHeader
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DeveloperOptionsViewModelImp(
    getCookieUsecase: GetCookieUsecase,
    getLoginTokenUsecase: GetLoginTokenUsecase,
    getRefreshTokenUsecase: GetRefreshTokenUsecase,
    getDummyErrorPageStateUseCase: GetDummyErrorPageStateUseCase,
    val updateDummyErrorPageStateUseCase: UpdateDummyErrorPageStateUseCase
) : DeveloperOptionsViewModel() {

    override fun setInitialState() = State()

    override fun handleEvents(event: Event) {
        when (event) {
            is Event.ToggleDummyErrorPage -> {
                // Negates the value the flag flow last put into state, so a stored false makes
                // this write true.
                updateDummyErrorPageStateUseCase.invoke(!viewState.value.dummyErrorPageEnabled)
            }
        }
    }

    init {
        // A null cookie gives an empty cookie string and a null expiry, without calling the
        // parser.
        getCookieUsecase().onEach { value ->
            val cookie = value?.let { parseServerSetCookieHeader(it) }

            // Null when there is no cookie or no Expires attribute. Integer division truncates, so
            // 1999 ms becomes 1.
            val expiration = cookie?.expires?.timestamp

            setState {
                copy(
                    cookie = value ?: "",
                    // milliseconds to seconds
                    expirationCookieTimeSecondsGMT = expiration?.div(1000)
                )
            }
        }.launchIn(viewModelScope)
        getLoginTokenUsecase().onEach { loginToken ->
            val payload = loginToken?.let { JwtParser().getPayload(it) }
            setState {
                copy(
                    jwtToken = loginToken ?: "",
                    jwtTokenData = payload
                )
            }
        }.launchIn(viewModelScope)
        getRefreshTokenUsecase().onEach { refreshToken ->
            setState {
                copy(
                    refreshToken = refreshToken ?: ""
                )
            }
        }.launchIn(viewModelScope)
        getDummyErrorPageStateUseCase().onEach {
            setState { copy(dummyErrorPageEnabled = it) }
        }.launchIn(viewModelScope)
    }
}
