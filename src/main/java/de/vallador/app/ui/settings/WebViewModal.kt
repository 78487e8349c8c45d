/*
 * Shows a web page under a toolbar and links its navigation to the app's navigation graph and the
 * home view model. The URL the page reports is kept in currentPathUrl, which sets the toolbar's
 * back label and can route to the home screen. Back steps through web history before calling
 * onDismiss. The page's cookie and reload-button flag come from the view model's state, and
 * session expiry or logout from the page go back to it as events.
 */
package de.vallador.app.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.utils.isPartOfPath
import de.vallador.app.ui.utils.isSegmentPartOfPath
import de.vallador.app.ui.utils.model.JavaScriptData
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.app.utils.JSLoader
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Composable
fun WebViewModal(
    controller: NavHostController?,
    url: String,
    title: String,
    onDismiss: () -> Unit,
    // Resolved lazily from Koin when not supplied by the caller
    model: HomeViewModel = object : KoinComponent {
        // The default argument reads value at once, so the view model is fetched from Koin on each
        // call where the caller passes none.
        val value: HomeViewModel by inject()
    }.value,
) {
    val navigator = rememberWebViewNavigator()
    // Keying on model keeps the same lambda across recompositions until a different view model is
    // passed in.
    val onLogoutInvoked = remember(model) { { model.setEvent(HomeContract.Event.Logout) } }
    val currentPathUrl = remember { mutableStateOf("") }
    val isReloaded = remember { mutableStateOf(false) }
    val homeState = model.viewState.collectAsState().value
    val isOfferData = isPartOfPath("offer", currentPathUrl.value)

    ToolbarComponent(
        title = title,
        showBackIcon = false,
        showBackLabel = isOfferData,
        onBackPressed = {
            if (navigator.canGoBack) {
                navigator.navigateBack()
            } else {
                onDismiss()
            }
        }
    ) { paddingValues ->
        WebPageContent(
            modifier = Modifier.padding(paddingValues),
            url = url,
            cookie = homeState.cookies.firstOrNull(),
            javaScriptData = JavaScriptData(url, JSLoader.loadJS(LocalContext.current, "settings_handler.js")),
            navigator = navigator,
            showReloadButton = homeState.dummyErrorPageEnabled,
            onOpenOffers = {
                // The tabs' controller; outside the tabs there is none and the link does nothing.
                controller?.navigate("offers_route") {
                    // Popping up to the start destination inclusively clears the back stack, so
                    // offers becomes the only entry.
                    popUpTo(controller.graph.findStartDestination().id) { inclusive = true }
                }
            },
            onUrlChanged = {
                currentPathUrl.value = it
                if (isPartOfPath("home", it)) {
                    controller?.navigate("home_route") {
                        popUpTo(controller.graph.findStartDestination().id) { inclusive = true }
                    }
                } else if (isSegmentPartOfPath("account/id", it)) {
                    // Reload once after entering the account page, then reset for the next visit
                    if (isReloaded.value.not()) {
                        // First time the account path is reported: the flag is false, so it is set
                        // to true and the page reloads.
                        isReloaded.value = true
                        navigator.reload()
                    } else {
                        // The next report of an account path finds the flag true and clears it, so
                        // only every other report reloads.
                        isReloaded.value = false
                    }
                }
            },
            onSessionExpired = {
                model.setEvent(HomeContract.Event.VerifyCookie)
            },
            onLogoutInvoked = onLogoutInvoked
        )
    }
}
