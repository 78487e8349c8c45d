/*
 * Keeps the settings screen state in step with the selected platform and turns user events into
 * use-case calls. The init block starts two coroutines in viewModelScope. One collects the
 * selected-platform flow and rebuilds every platform-derived link on each emission. The other
 * fetches platform info once. Events start logout or a language update without waiting for them to
 * finish.
 */
package de.vallador.shared.ui.settings

import de.vallador.shared.BuildKonfig
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.domain.ExperimentalFeaturesEnabledUsecase
import de.vallador.shared.domain.GetPlatformInfoUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.domain.UpdateLanguageUsecase
import de.vallador.shared.ui.settings.SettingsContract.Event
import de.vallador.shared.ui.settings.SettingsContract.Event.Logout
import de.vallador.shared.ui.settings.SettingsContract.Event.UpdateLanguage
import de.vallador.shared.ui.settings.SettingsContract.State

import io.github.aakira.napier.Napier

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SettingsViewModelImp(
    getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    experimentalFeaturesEnabledUsecase: ExperimentalFeaturesEnabledUsecase,
    getPlatformInfoUsecase: GetPlatformInfoUsecase,
    private val logoutUsecase: LogoutUsecase,
    private val updateLanguageUsecase: UpdateLanguageUsecase,
) : SettingsViewModel() {

    init {
        getSelectedPlatformUsecase()
            .onEach {
                // A null emission is skipped, so the links from the previous platform stay in
                // state.
                it?.let { platformData: PlatformData ->
                    setState {
                        this.copy(
                            selectedPlatformUrl = platformData.urlWithProtocol,
                            myDataUrl = "${platformData.urlWithProtocol}/account/id/1",
                            permissionsUrl = "${platformData.urlWithProtocol}/account/id/2",
                            termsOfUseUrl = "${platformData.urlWithProtocol}/meta/termsofuse",
                            legalNoticeUrl = "${platformData.urlWithProtocol}/meta/imprint",
                            privacyUrl = "${platformData.urlWithProtocol}/meta/privacy",
                            soundsUrl = "${platformData.urlWithProtocol}/account/id/2",
                            tracksUrl = "${platformData.urlWithProtocol}/account/id/2",
                            coreModuleVersion = BuildKonfig.coreModuleVersion,
                            isDeveloperOption = experimentalFeaturesEnabledUsecase(),
                            showExperimentalFeatures = experimentalFeaturesEnabledUsecase(),
                            languages = platformData.languages,
                        )
                    }
                }
            }
            .launchIn(viewModelScope)

        // Runs once, apart from the flow above. A failed Result becomes null through getOrNull,
        // which leaves hasButtonLayoutApi at its current value.
        viewModelScope.launch {
            getPlatformInfoUsecase().getOrNull()?.let { platformInfo ->
                setState { this.copy(hasButtonLayoutApi = platformInfo.apiSupported.buttonLayout) }
            }
        }
    }

    /**
     * Only the core module version is known before any platform emits. The other fields keep their
     * State defaults until the init collectors fill them.
     */
    override fun setInitialState(): State = State(
        coreModuleVersion = BuildKonfig.coreModuleVersion,
    )

    override fun handleEvents(event: Event) {
        when (event) {
            Logout -> {
                Napier.d("SettingsContract.Event.Logout")
                // The call runs in viewModelScope, so handleEvents returns at once and the work
                // stops if that scope is cancelled.
                viewModelScope.launch {
                    logoutUsecase()
                }
            }

            is UpdateLanguage -> {
                viewModelScope.launch {
                    // Passes the event's URL through unchanged, and no state is set here.
                    updateLanguageUsecase(event.url)
                }
            }
        }
    }
}
