/*
 * Declares the login screen's contract. It holds the events for search, scanning, login, consent
 * and form validation, the one-off effects the screen reacts to, and the state that both screen
 * modes draw from. LoginViewModel binds these types to BaseViewModel.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.network.login.PlatformText
import de.vallador.shared.data.network.platform.BrandDTO
import de.vallador.shared.data.network.platform.PlatformDesignDTO
import de.vallador.shared.ui.base.BaseViewModel
import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

sealed class LoginContract {

    sealed class Event : ViewEvent {
        data class SearchPlatform(val query: String) : Event()
        data class PlatformSelected(val platform: PlatformData) : Event()
        data object ScanSelected : Event()
        /**
         * Carries the raw scanned text; the view model extracts the host and looks the platform up
         * by it.
         */
        data class ScanResult(val text: String) : Event()
        data object BackToSelection : Event()
        data class LoginPressed(val email: String, val password: String) : Event()
        /**
         * uid and hash go to the SAML login unchecked, unlike the password login.
         */
        data class LoginSaml(val uid: String, val hash: String) : Event()
        data object Logout : Event()
        data object AcceptConsent : Event()
        /**
         * Only validates the address for the form; nothing is sent.
         */
        data class CheckEmail(val email: String) : Event()
        /**
         * Clears the four input error fields but leaves the support dialog flag alone.
         */
        data object ClearInvalidStates : Event()
        data object ResetContactSupportDialog : Event()
    }

    sealed class Effect : ViewSideEffect {
        /**
         * Sent when the login flow turns true after the screen opened, whereas LoginSuccess
         * follows a successful login call made by this screen.
         */
        data object UserSignedIn : Effect()
        data object ScanSuccess : Effect()
        data object ScanError : Effect()
        data object LoginSuccess : Effect()
        data object LoginFailed : Effect()
        /**
         * A separate failure effect for SAML, which puts no error message in the state.
         */
        data object LoginSamlFailed : Effect()
    }

    /**
     * Without a platform the screen offers the platform search; with one, its login page.
     */
    data class State(
        val platform: PlatformData? = null,
        val isLoading: Boolean = false,
        val xRequestedId: String? = null,
        val suggestions: List<PlatformData> = emptyList(),
        val searchInProgress: Boolean = false,
        val cookies: List<String> = emptyList(),
        val showConsent: Boolean = false,
        val platformTexts: Map<String, PlatformText>? = null,
        val platformDesign: PlatformDesignDTO? = null,
        val brands: List<BrandDTO> = emptyList(),
        val isInvalidEmail: Boolean = false,
        val isInvalidPassword: Boolean = false,
        val isInvalidInput: Boolean = false,
        val errorMessage: String? = null,
        val isAssociate: Boolean = false,
        val legalNoticeUrl: String = "",
        val privacyUrl: String = "",
        val termsOfUseUrl: String = "",
        val showContactSupportDialog: Boolean = false,
    ) : ViewState
}

abstract class LoginViewModel : BaseViewModel<LoginContract.Event, LoginContract.State, LoginContract.Effect>()
