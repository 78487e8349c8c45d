/*
 * Shows the home tabs page backed by a HomeViewModel from Koin, and reacts to that model's state.
 * Each resume asks the model to verify the cookie, the state's cookies are copied into the WebView
 * cookie store, and a logged-out state replaces this screen with the login route.
 */
package de.vallador.app.ui.home

import android.webkit.CookieManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import de.vallador.app.ui.login.LoginRoute
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.navigation.LocalNavHostController
import de.vallador.app.ui.utils.observeAsState
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object TabsHolderRoute : BaseRoute() {

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val navHostController = LocalNavHostController.current

        // The view model instance itself comes from Koin.
        val viewModelFactory: () -> HomeViewModel = remember {
            { object : KoinComponent { val value: HomeViewModel by inject() }.value }
        }
        val model: HomeViewModel = rememberViewModel(viewModelFactory)
        val viewState = model.viewState.collectAsState()

        val lifecycle by LocalLifecycleOwner.current.lifecycle.observeAsState()
        // Keyed on the latest lifecycle event, so it restarts on every change but acts only on
        // ON_RESUME.
        LaunchedEffect(lifecycle) {
            if (lifecycle == Lifecycle.Event.ON_RESUME) {
                model.setEvent(HomeContract.Event.VerifyCookie)
            }
        }

        // Reruns whenever the cookie list or homeUrl changes; an empty list sets nothing.
        LaunchedEffect(viewState.value.cookies, viewState.value.homeUrl) {
            viewState.value.cookies.forEach {
                // Every cookie is stored against homeUrl; each names its own domain.
                CookieManager.getInstance().setCookie(viewState.value.homeUrl, it)
            }
        }

        LaunchedEffect(viewState.value.isLoggedIn) {
            if (!viewState.value.isLoggedIn) {
                // Popping first drops this screen from the back stack, so Back from login does not
                // return here.
                navHostController.popBackStack()
                navHostController.navigate(LoginRoute.route)
            }
        }

        TabsHolderPage(model)
    }

}
