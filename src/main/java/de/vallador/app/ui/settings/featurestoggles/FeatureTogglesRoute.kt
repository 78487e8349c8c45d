/*
 * Navigation route that gets two view models from Koin, collects the toggles view model's state
 * and renders the feature toggle screen. The screen's callbacks are turned into view model events:
 * back pops the navigation stack, the QR switch sends a state-changed event to the toggles view
 * model, and clearing the onboarding cache goes to the main view model.
 */
package de.vallador.app.ui.settings.featurestoggles

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.shared.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.main.MainContract
import de.vallador.shared.ui.main.MainViewModel
import de.vallador.shared.ui.settings.featurestoggles.FeatureTogglesViewModel
import de.vallador.shared.ui.settings.featurestoggles.FeaturesTogglesContract

object FeatureTogglesRoute : BaseRoute() {

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        // The factory lambda is wrapped in remember so that the same function instance reaches
        // rememberViewModel on every recomposition.
        val viewModel: FeatureTogglesViewModel =
            rememberViewModel(remember { { getKoinInstance<FeatureTogglesViewModel>() } })
        val mainViewModel: MainViewModel =
            rememberViewModel(remember { { getKoinInstance<MainViewModel>() } })
        // Reading state.value below makes this content recompose whenever viewState emits a new
        // value.
        val state = viewModel.viewState.collectAsState()
        // Each callback is remembered, keyed on the object it calls, so the screen gets stable
        // lambdas while that object stays the same. The QR event carries no value, so the view
        // model decides the new state.
        FeatureToggleScreen(
            showQrButton = state.value.showQrButton,
            onBackPressed = remember(navController) {
                { navController.popBackStack() }
            },
            onShowQrButton = remember(viewModel) {
                { viewModel.setEvent(FeaturesTogglesContract.Event.ShowQrButtonStateChanged) }
            },
            onOnboardingCacheCleared = remember(mainViewModel) {
                { mainViewModel.setEvent(MainContract.Event.ClearOnboardingCache) }
            },
        )
    }
}
