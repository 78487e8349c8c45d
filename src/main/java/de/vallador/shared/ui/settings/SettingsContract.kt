/*
 * Defines the settings screen's contract. It has a Logout event and an UpdateLanguage event
 * carrying a page URL, and an Effect type with no cases declared. The state holds the platform's
 * page URLs plus the core module version, the flags, the language list and whether the button
 * layout API is there.
 */
package de.vallador.shared.ui.settings

import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

sealed class SettingsContract {

    sealed class Event : ViewEvent {
        data object Logout : Event()

        /** url is the platform page to request in the chosen language. */
        data class UpdateLanguage(val url: String) : Event()
    }

    sealed class Effect : ViewSideEffect

    /**
     * Every field has a default, so State() is an empty screen: all URLs null, an empty version,
     * every flag false and no languages.
     */
    data class State(
        val selectedPlatformUrl: String? = null,
        val myDataUrl: String? = null,
        val permissionsUrl: String? = null,
        val termsOfUseUrl: String? = null,
        val legalNoticeUrl: String? = null,
        val privacyUrl: String? = null,
        val soundsUrl: String? = null,
        val tracksUrl: String? = null,
        val coreModuleVersion: String = "",
        val isDeveloperOption: Boolean = false,
        val showExperimentalFeatures: Boolean = false,
        val languages: List<String> = emptyList(),
        val hasButtonLayoutApi: Boolean = false,
    ) : ViewState
}
