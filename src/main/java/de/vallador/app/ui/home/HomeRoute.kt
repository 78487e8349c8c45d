/*
 * Shows the home screen as a navigation route that a settings-account deep link can also open,
 * rendering a web page inside a toolbar. Content collects the view model's state to build the page
 * URL, cookie, injected script and title, while local state tracks the current URL and a one-shot
 * reload flag. One web view navigator is shared by the toolbar back action, the URL-change
 * callback and the effect collector. So back presses and view model effects step back through web
 * history first, and only then pop the nav stack or reload.
 */
package de.vallador.app.ui.home

import android.content.Intent
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDeepLink
import androidx.navigation.navDeepLink
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.settings.SettingsModal
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.isPartOfPath
import de.vallador.app.ui.utils.model.JavaScriptData
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.app.utils.Constants
import de.vallador.app.utils.JSLoader
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

import kotlinx.coroutines.flow.collectLatest

object HomeRoute : BaseRoute() {
    override val deepLinks: List<NavDeepLink>
        get() = listOf(navDeepLink {
            uriPattern = Constants.DEEP_LINK_SETTINGS_ACCOUNT_URI
            action = Intent.ACTION_VIEW
        })

    @Composable
    override fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
        homeViewModel: HomeViewModel,
    ) {
        val state by homeViewModel.viewState.collectAsState()
        val context = LocalContext.current

        val webViewNavigator = rememberWebViewNavigator()
        // Only onUrlChanged updates this, and the title and back label are recomputed from it on
        // each recomposition.
        var currentUrl by remember { mutableStateOf("") }
        // Plain remember, so unlike openSettings this flag resets when the activity is recreated.
        var isReloaded by remember { mutableStateOf(false) }
        // The settings link opens the settings over the home page, once.
        @Suppress("DEPRECATION")
        var openSettings by rememberSaveable {
            // Read once from the deep-link intent stored in the back stack arguments;
            // rememberSaveable keeps the value across recreation, so once dismissed it stays false
            // instead of being recomputed from the same intent.
            mutableStateOf(
                backStackEntry.arguments?.getParcelable<Intent>(NavController.KEY_DEEP_LINK_INTENT)?.data?.toString() ==
                    Constants.DEEP_LINK_SETTINGS_ACCOUNT_URI
            )
        }
        if (openSettings) {
            SettingsModal(navController) { openSettings = false }
        }

        val logoutInvoke = {
            homeViewModel.setEvent(HomeContract.Event.Logout)
        }

        // The appindex path is checked first, so it overrides the association title even for
        // associate users.
        val title = if (isPartOfPath("appindex", currentUrl)) {
            stringResource(id = R.string.appindex_title)
        } else {
            if (state.isAssociate) {
                stringResource(id = R.string.navigation_item_home_title_association, state.platformName)
            } else {
                stringResource(id = R.string.navigation_item_home_title, state.platformName)
            }
        }
        // The back icon is shown only when web history exists, but onBackPressed still covers both
        // cases: web history first, then the nav back stack.
        ToolbarComponent(
            title = title,
            controller = navController,
            showBackIcon = webViewNavigator.canGoBack,
            showBackLabel = isPartOfPath("offer", currentUrl),
            onBackPressed = {
                if (webViewNavigator.canGoBack) {
                    webViewNavigator.navigateBack()
                } else {
                    navController.popBackStack()
                }
            },
        ) { padding ->
            WebPageContent(
                modifier = Modifier.padding(padding),
                url = appendLanguageCode(state.homeUrl, context),
                cookie = state.cookies.firstOrNull(),
                javaScriptData = JavaScriptData(
                    url = state.homeUrl.plus("/home"),
                    javaScriptCode = JSLoader.loadJS(context, "home_handler.js")
                ),
                onLogoutInvoked = logoutInvoke,
                onOpenOffers = {
                    navController.navigate("offers_route") {
                        // Popping up to the start destination inclusively clears the whole stack,
                        // so offers becomes the root and back cannot return here.
                        popUpTo(navController.graph.findStartDestination().id) {
                            inclusive = true
                        }
                    }
                },
                onUrlChanged = {
                    currentUrl = it
                    // Reload once when the home page is reached, reset the flag on any other page
                    if (isPartOfPath("home", it) && !isReloaded) {
                        // Setting the flag before reload means an immediate second home report
                        // sees it set and takes the else branch, clearing it rather than reloading
                        // again.
                        isReloaded = true
                        webViewNavigator.reload()
                    } else {
                        isReloaded = false
                    }
                },
                showReloadButton = state.dummyErrorPageEnabled,
                navigator = webViewNavigator
            )
        }
        // Keyed on Unit, so collection starts once while this content stays composed; every
        // effect, whatever its value, goes back in web history if possible and otherwise reloads.
        LaunchedEffect(Unit) {
            homeViewModel.effect.collectLatest {
                if (webViewNavigator.canGoBack) {
                    webViewNavigator.navigateBack()
                } else {
                    webViewNavigator.reload()
                }
            }
        }
    }
}
