/*
 * Defines the feature toggles screen's contract and the abstract view model typed on it. Its two
 * events carry no data and only report that the brand logos switch or the QR button switch
 * changed, so the view model has to work out the new value itself.
 */
package de.vallador.shared.ui.settings.featurestoggles

import de.vallador.shared.ui.base.BaseViewModel
import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

sealed class FeaturesTogglesContract {

    sealed class Event : ViewEvent {
        data object ShowBrandLogosStateChanged : Event()
        data object ShowQrButtonStateChanged : Event()
    }

    sealed class Effect : ViewSideEffect

    /**
     * showExperimentalFeatures has no default and must be passed; both toggles start off.
     */
    data class State(
        val showExperimentalFeatures: Boolean,
        val showBrandNameAsImages: Boolean = false,
        val showQrButton: Boolean = false,
    ) : ViewState
}

abstract class FeatureTogglesViewModel :
    BaseViewModel<FeaturesTogglesContract.Event, FeaturesTogglesContract.State, FeaturesTogglesContract.Effect>()
