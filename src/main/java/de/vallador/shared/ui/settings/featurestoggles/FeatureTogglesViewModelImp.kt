/*
 * Holds the feature toggle screen state. The experimental features flag is read once when the
 * initial state is built and is not observed afterwards. The brand-as-image and scan icon flags
 * follow flows collected in viewModelScope from init. Each event writes the negation of the
 * current state flag through its update use case, and state changes only when the matching show
 * flow emits.
 */
package de.vallador.shared.ui.settings.featurestoggles

import de.vallador.shared.domain.ExperimentalFeaturesEnabledUsecase
import de.vallador.shared.domain.ShowBrandsAsImageUsecase
import de.vallador.shared.domain.ShowScanIconUsecase
import de.vallador.shared.domain.UpdateBrandsAsImageUsecase
import de.vallador.shared.domain.UpdateScanIconUsecase
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FeatureTogglesViewModelImp(
    val experimentalFeaturesEnabledUsecase: ExperimentalFeaturesEnabledUsecase,
    val updateStateBrandLogosUsecase: UpdateBrandsAsImageUsecase,
    val updateScanIconUsecase: UpdateScanIconUsecase,
    showBrandsAsImageUsecase: ShowBrandsAsImageUsecase,
    showScanIconUsecase: ShowScanIconUsecase,
) : FeatureTogglesViewModel() {

    override fun setInitialState() = FeaturesTogglesContract.State(
        showExperimentalFeatures = experimentalFeaturesEnabledUsecase(),
    )

    override fun handleEvents(event: FeaturesTogglesContract.Event) {
        when (event) {
            is FeaturesTogglesContract.Event.ShowBrandLogosStateChanged -> {
                // If brand names currently show as images (true), this stores false.
                updateStateBrandLogosUsecase(!viewState.value.showBrandNameAsImages)
            }

            FeaturesTogglesContract.Event.ShowQrButtonStateChanged -> {
                updateScanIconUsecase(!viewState.value.showQrButton)
            }
        }
    }

    init {
        showBrandsAsImageUsecase().onEach { value ->
            setState { copy(showBrandNameAsImages = value) }
        }.launchIn(viewModelScope)

        showScanIconUsecase().onEach { value ->
            setState { copy(showQrButton = value) }
        }.launchIn(viewModelScope)
    }

}
