/*
 * Shows a web page under a toolbar as a navigation destination, with its title and URL carried as
 * optional query arguments of the route. routeWithArguments fills the route's placeholders, and
 * Content reads them back from the back stack entry. Content links a web view navigator to the
 * home view model. The model supplies the cookie and the reload-button flag, and it receives
 * logout and cookie-check events. URLs reported by the page drive redirects to the home route, a
 * single reload of the account page, and the back label.
 */
package de.vallador.app.ui.webcontent

import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.navigation.TabsLocalNavHostController
import de.vallador.app.ui.navigation.toUrlParam
import de.vallador.app.ui.utils.isPartOfPath
import de.vallador.app.ui.utils.isSegmentPartOfPath
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.app.ui.utils.model.JavaScriptData
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.utils.JSLoader
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object WebContentRoute : BaseRoute() {
    private const val EXTRA_TITLE = "extraTitle"
    private const val EXTRA_URL = "extraUrl"

    /**
     * Both arguments default to an empty string, so navigating to the bare route without a query
     * still matches and each value reads as "".
     */
    override val arguments: List<NamedNavArgument>
        get() =
            listOf(
                navArgument(EXTRA_TITLE) {
                    type = NavType.StringType
                    defaultValue = ""
                },
                navArgument(EXTRA_URL) {
                    type = NavType.StringType
                    defaultValue = ""
                },
            )

    /**
     * The braced names are the placeholders Navigation matches against the query, and
     * routeWithArguments replaces them as literal text.
     */
    override val route: String
        get() = super.route + "?$EXTRA_TITLE={$EXTRA_TITLE}&$EXTRA_URL={$EXTRA_URL}"

    /**
     * Both are encoded, so characters such as '&' or '?' in them do not break the query string.
     * The title is encoded as Navigation decodes it, so its spaces stay spaces.
     */
    fun routeWithArguments(
        title: String,
        url: String,
    ): String = route
        .replace("{$EXTRA_TITLE}", Uri.encode(title))
        .replace("{$EXTRA_URL}", url.toUrlParam())

    @Composable
    override fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
    ) {
        // The anonymous KoinComponent exists only to reach the inject delegate, whose value is
        // read once inside the factory lambda.
        val viewModel: HomeViewModel =
            rememberViewModel {
                object : KoinComponent {
                    val value: HomeViewModel by inject()
                }.value
            }
        val tabsNavController = TabsLocalNavHostController.current

        val navigator = rememberWebViewNavigator()
        val onLogoutInvoked =
            remember(viewModel) {
                {
                    viewModel.setEvent(HomeContract.Event.Logout)
                }
            }
        // A missing arguments bundle or key yields "" instead of null, the same as the declared
        // default.
        val extraUrl = backStackEntry.arguments?.getString(EXTRA_URL) ?: ""
        // currentUrl is saveable, so the last reported URL, and with it the offer back label,
        // survive recreation. isReloaded is plain remember and starts false again.
        val currentUrl = rememberSaveable { mutableStateOf("") }
        val isReloaded = remember { mutableStateOf(false) }

        val viewState = viewModel.viewState.collectAsState()
        val title =
            backStackEntry.arguments
                ?.getString(EXTRA_TITLE) ?: ""
        // This is recomputed on each recomposition from currentUrl, which only onUrlChanged
        // updates.
        val isOfferPage = isPartOfPath("offer", currentUrl.value)

        val onBack =
            remember(navigator, navController) {
                {
                    // Back steps through the web history first and pops the navigation stack only
                    // when the web view has nothing to go back to. The trailing Unit makes the
                    // lambda return Unit, because popBackStack returns a Boolean.
                    if (navigator.canGoBack) navigator.navigateBack() else navController.popBackStack()
                    Unit
                }
            }

        // The back icon is hidden, and the back label appears only while the current page URL
        // contains the offer path.
        ToolbarComponent(
            title = title,
            showBackIcon = false,
            showBackLabel = isOfferPage,
            onBackPressed = onBack,
            controller = navController,
        ) { contentPadding ->
            WebPageContent(
                modifier = Modifier.padding(contentPadding),
                url = extraUrl,
                cookie = viewState.value.cookies.firstOrNull(),
                javaScriptData =
                    JavaScriptData(
                        url = extraUrl,
                        javaScriptCode =
                            JSLoader.loadJS(
                                context = LocalContext.current,
                                assetPath = "settings_handler.js",
                            ),
                    ),
                showReloadButton = viewState.value.dummyErrorPageEnabled,
                navigator = navigator,
                onOpenOffers =
                    remember(tabsNavController, navController) {
                        {
                            // popUpTo takes the start destination id from navController's graph,
                            // and inclusive removes entries up to and including it from
                            // tabsNavController's back stack.
                            tabsNavController.navigate("offers_route") {
                                popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
                            }
                            Unit
                        }
                    },
                onUrlChanged =
                    remember(currentUrl, navController, navigator) {
                        { url: String ->
                            currentUrl.value = url
                            // Reaching a home URL leaves the web content for home_route and clears
                            // the stack through its start destination, so back does not return to
                            // this page.
                            if (isPartOfPath("home", url)) {
                                navController.navigate("home_route") {
                                    popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
                                }
                            } else if (isSegmentPartOfPath("account/id", url)) {
                                // Reload the account page once each time it is reached
                                if (isReloaded.value.not()) {
                                    // Trace: the first account URL sets the flag and reloads. The
                                    // reload reports the URL again, and because the flag is now
                                    // true it resets to false. The next arrival reloads once more.
                                    isReloaded.value = true
                                    navigator.reload()
                                } else {
                                    isReloaded.value = false
                                }
                            }
                        }
                    },
                onSessionExpired =
                    remember(viewModel) {
                        {
                            // Expiry only asks the model to verify the cookie, and any new cookie
                            // reaches the page through viewState.
                            viewModel.setEvent(HomeContract.Event.VerifyCookie)
                        }
                    },
                onLogoutInvoked = onLogoutInvoked,
            )
        }
    }
}
