/*
 * Groups the events the UI can send, the one-off effects it receives and the state it renders,
 * each as a sealed hierarchy so a `when` over them can be exhaustive.
 */
package de.vallador.shared.ui.main

import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

sealed class MainContract {
    sealed class Event : ViewEvent {
        data class UsePlatformStatusBarColor(val usePlatformStatusBarColor: Boolean) : Event()
        data object NotificationItemSelected : Event()
        data object OnboardingSeen : Event()
        data object EndWizard : Event()
        data object ClearOnboardingCache : Event()
    }

    sealed class Effect() : ViewSideEffect {
        object NavigateToOnboarding : Effect()
        object NavigateToLogin : Effect()
        object NavigateToHome : Effect()

        /**
         * The only effect that carries data: a URL and its cookie strings.
         */
        data class UpdateCookieRequired(
            val url: String,
            val cookies: List<String>
        ) : Effect()
    }

    /**
     * Only isLoggedIn and shouldShowOnBoarding lack defaults, so every construction must supply
     * both; the rest start false or null.
     */
    data class State(
        val isLoggedIn: Boolean,
        val shouldShowOnBoarding: Boolean,
        val platformDesign: PlatformDesign? = null,
        val isLoading: Boolean = false,
        val notificationPermissionIsSelected: Boolean = false,
        val forcePlatformStatusBarColor: Boolean = false,
    ) : ViewState
}
