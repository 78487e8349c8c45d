/*
 * Declares the home screen's contract: three events, one effect, and the state that holds the
 * platform's tab urls, web view cookies and session flags.
 */
package de.vallador.shared.ui.home

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

/**
 * The state starts logged in, with every url empty and no platform, until an implementing view
 * model fills it.
 */
sealed class HomeContract {

    sealed class Event : ViewEvent {
        data object Logout : Event()
        data object VerifyCookie : Event()
        data object OnItemReselected : Event()
    }

    /**
     * Reselected is the only effect type, delivered once through BaseViewModel's buffered channel.
     */
    sealed class Effect : ViewSideEffect {
        data object Reselected : Effect()
    }

    /**
     * The platform's pages for the tabs and the cookies their web views need.
     */
    data class State(
        val cookies: List<String> = emptyList(),
        val platformName: String = "",
        val homeUrl: String = "",
        val imprintUrl: String = "",
        val dashboardUrl: String = "",
        val bookmarksUrl: String = "",
        val profileUrl: String = "",
        val searchUrl: String = "",
        val nearbyUrl: String = "",
        val isAssociate: Boolean = false,
        val platform: PlatformData? = null,
        val isLoggedIn: Boolean = true,
        val dummyErrorPageEnabled: Boolean = false,
    ) : ViewState
}
