/*
 * Defines the developer options screen's MVI types. The state holds token and cookie strings,
 * parsed token data and a cookie expiry. One event toggles the dummy error page, and the Effect
 * type has no subclasses.
 */
package de.vallador.shared.ui.settings.developer

import de.vallador.shared.JwtTokenData
import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

/**
 * MVI contract for the DeveloperOptions screen.
 */
sealed class DeveloperOptionsContract {

    /**
     * Strings default to empty. The expiry, given in seconds GMT, and jwtTokenData stay null until
     * set.
     */
    data class State(
        val jwtToken: String = "",
        val refreshToken: String = "",
        val cookie: String = "",
        // Whether the dummy error page is enabled
        val dummyErrorPageEnabled: Boolean = false,
        val expirationCookieTimeSecondsGMT: Long? = null,
        val jwtTokenData: JwtTokenData? = null,
    ) : ViewState

    sealed class Event : ViewEvent {
        data object ToggleDummyErrorPage : Event()
    }

    sealed class Effect : ViewSideEffect
}
