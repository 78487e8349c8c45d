/*
 * Declares the bookmarks screen as a navigation destination that shows a web page inside a
 * toolbar. The route carries a reselected flag and a timestamp, filled in by getRouteWithArgument,
 * and Content reads both back from the back stack entry. Content collects state from a
 * HomeViewModel resolved through Koin and loads the bookmarks URL with the first cookie. Back
 * presses and URL changes move between the web history and the app's navigation graph. Reselection
 * is handed to the web navigator through a LaunchedEffect.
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.isPartOfPath
import de.vallador.app.ui.utils.rememberViewModel
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.app.ui.webcontent.handleReselected
import de.vallador.app.utils.Constants
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

public object BookmarksRoute : BaseRoute() {

    /**
     * Appends two query placeholders to the base route, so a destination reached without a query
     * string still matches.
     */
    override val route: String
        get() = super.route.plus("?$ARGUMENT_RESELECTED_KEY={$ARGUMENT_RESELECTED_KEY}&$ARGUMENT_RESELECTED_MILLIS_KEY={$ARGUMENT_RESELECTED_MILLIS_KEY}")

    /**
     * The defaults, false and 0, apply whenever a caller or deep link omits the query values.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(ARGUMENT_RESELECTED_KEY) {
                defaultValue = false
                type = NavType.BoolType
            },
            navArgument(ARGUMENT_RESELECTED_MILLIS_KEY) {
                defaultValue = 0L
                type = NavType.LongType
            },
        )

    override val deepLinks: List<NavDeepLink>
        get() = listOf(
            navDeepLink {
                uriPattern = Constants.DEEP_LINK_OPEN_BOOKMARKS_URI
                action = Intent.ACTION_VIEW
            },
        )

    /**
     * Both placeholders are swapped for real values. The current time makes each string unique, so
     * two reselections produce routes such as
     * "...?reselected=true&argument_reselected_millis_key=1000" and "...=1005". That gives the
     * effect below a changed key each time.
     */
    public fun getRouteWithArgument(
        reselected: Boolean,
    ): String = route
        .replace(
            oldValue = "{$ARGUMENT_RESELECTED_KEY}",
            newValue = reselected.toString(),
        ).replace(
            oldValue = "{$ARGUMENT_RESELECTED_MILLIS_KEY}",
            newValue = System.currentTimeMillis().toString(),
        )

    @Composable
    override fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
    ) {
        // If the arguments bundle is null, both values are null, and the screen acts as if it was
        // not reselected.
        val reselected = backStackEntry.arguments?.getBoolean(ARGUMENT_RESELECTED_KEY)
        val reselectedMillis = backStackEntry.arguments?.getLong(ARGUMENT_RESELECTED_MILLIS_KEY)
        // The view model instance is resolved lazily from Koin
        val viewModel = rememberViewModel {
            object : KoinComponent {
                val value: HomeViewModel by inject()
            }.value
        }
        val state by viewModel.viewState.collectAsState()
        val context = LocalContext.current
        val navigator = rememberWebViewNavigator()
        // Starts empty and is updated on every web navigation. It decides whether the toolbar
        // shows the back label.
        var currentUrl by remember { mutableStateOf("") }
        val coroutineScope = rememberCoroutineScope()

        fun logout() {
            viewModel.setEvent(HomeContract.Event.Logout)
        }

        ToolbarComponent(
            title = stringResource(R.string.navigation_item_favorites),
            showBackLabel = isPartOfPath("offer", currentUrl),
            showBackIcon = navigator.canGoBack,
            onBackPressed = {
                if (navigator.canGoBack) {
                    // Web history is consumed first, and only when the page cannot go back does
                    // the app pop its own back stack.
                    navigator.navigateBack()
                } else {
                    navController.popBackStack()
                }
            },
            controller = navController,
        ) {
            WebPageContent(
                modifier = Modifier.padding(it),
                url = appendLanguageCode(state.bookmarksUrl, context),
                cookie = state.cookies.firstOrNull(),
                navigator = navigator,
                showReloadButton = state.dummyErrorPageEnabled,
                onUrlChanged = { url ->
                    currentUrl = url
                    if (isPartOfPath("home", url)) {
                        // A web page that reaches a "home" path is replaced by the native home
                        // route.
                        navController.navigate("home_route") {
                            // Popping up to and including the start destination clears the stack,
                            // so back does not return to the bookmarks page.
                            popUpTo(navController.graph.findStartDestination().id) {
                                inclusive = true
                            }
                        }
                    }
                },
                onLogoutInvoked = ::logout,
            )
        }
        // Keyed on the timestamp as well as the flag, so a repeated reselection with an unchanged
        // flag still restarts the effect.
        LaunchedEffect(reselected, reselectedMillis) {
            if (reselected == true) {
                // Launched in the composition-scoped coroutine scope, so a later key change
                // cancels the effect but not reselection handling already in progress.
                coroutineScope.launch { navigator.handleReselected() }
            }
        }
    }

    /**
     * The same keys are used in the route pattern, the argument declarations and the bundle
     * lookups, so they must stay identical.
     */
    private const val ARGUMENT_RESELECTED_KEY = "reselected"
    private const val ARGUMENT_RESELECTED_MILLIS_KEY = "argument_reselected_millis_key"
}
