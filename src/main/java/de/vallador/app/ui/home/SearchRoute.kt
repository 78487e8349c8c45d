/*
 * Defines the search screen as a navigation destination and draws its Compose content. The route
 * carries a reselected flag and a timestamp, which getRouteWithArgument fills in. Content reads
 * state from a search view model and a home view model, and applies an optional deep-link "query"
 * argument once. It then hands state and callbacks to SearchContent inside a ToolbarComponent. A
 * deep link and a tapped history item both start a search the same way, by setting query,
 * queryToSearch and shouldRequest together.
 */
package de.vallador.app.ui.home

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.shared.utils.getKoinInstance
import de.vallador.app.ui.utils.isPartOfPath
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.utils.Constants
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.search.SearchContract
import de.vallador.shared.ui.search.SearchViewModel

object SearchRoute : BaseRoute() {

    /**
     * An incoming VIEW intent whose URI matches this pattern opens this destination.
     */
    override val deepLinks: List<NavDeepLink>
        get() = listOf(navDeepLink {
            uriPattern = Constants.DEEP_LINK_SEARCH_URI
            action = Intent.ACTION_VIEW
        })

    /**
     * Every argument has a default, so the route still resolves when a value is left out of the
     * URI.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(ARGUMENT_RESELECTED_KEY) {
                defaultValue = false
                type = NavType.BoolType
            },
            navArgument("query") {
                defaultValue = ""
                type = NavType.StringType
            },
            navArgument(ARGUMENT_RESELECTED_MILLIS_KEY) {
                defaultValue = 0L
                type = NavType.LongType
            }
        )

    /**
     * The placeholders in braces are replaced by getRouteWithArgument; "query" is not part of this
     * pattern.
     */
    override val route: String
        get() = "${super.route}?reselected={reselected}&$ARGUMENT_RESELECTED_MILLIS_KEY={$ARGUMENT_RESELECTED_MILLIS_KEY}"

    /**
     * The timestamp makes each generated route different. For example, true at millis 1234 gives
     * "...?reselected=true&argumentReselectedMillisKey=1234", and a later call gives a new number,
     * so SearchContent can tell repeated reselections apart.
     */
    fun getRouteWithArgument(reselected: Boolean) =
        route.replace("{reselected}", reselected.toString())
            .replace("{$ARGUMENT_RESELECTED_MILLIS_KEY}", System.currentTimeMillis().toString())

    /**
     * This value must match the literal "{reselected}" placeholder used in route and
     * getRouteWithArgument.
     */
    private const val ARGUMENT_RESELECTED_KEY = "reselected"
    private const val ARGUMENT_RESELECTED_MILLIS_KEY = "argumentReselectedMillisKey"

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        val focusManager = LocalFocusManager.current
        val focusRequester = remember { FocusRequester() }
        var reselected by remember { mutableStateOf(false) }
        val homeViewModel: HomeViewModel = rememberViewModel { getKoinInstance<HomeViewModel>() }
        val searchViewModel: SearchViewModel = rememberViewModel { getKoinInstance<SearchViewModel>() }
        var currentUrl by remember { mutableStateOf("") }
        // The saveable values survive recreation; currentUrl uses plain remember and starts empty
        // again.
        var shouldRequest by rememberSaveable { mutableStateOf(false) }
        val navigator = rememberWebViewNavigator()
        // These are null when the entry has no arguments bundle; a missing key reads as false or
        // 0.
        val reselectedArgument = backStackEntry.arguments?.getBoolean(ARGUMENT_RESELECTED_KEY)
        val argumentReselectedMillis = backStackEntry.arguments?.getLong(ARGUMENT_RESELECTED_MILLIS_KEY)
        var queryToSearch by rememberSaveable { mutableStateOf("") }
        var query by rememberSaveable { mutableStateOf("") }
        val context = LocalContext.current

        // The query from a deep link is consumed once so it is not applied again on recomposition
        if (backStackEntry.arguments?.getString("query") != null) {
            val externalQueryArgument = backStackEntry.arguments?.getString("query").also {
                backStackEntry.arguments?.remove("query")
            }
            // An empty value is dropped here, so only a real query triggers a search.
            externalQueryArgument?.takeIf { it.isNotEmpty() }?.also { externalQuery ->
                query = externalQuery
                queryToSearch = externalQuery
                shouldRequest = true
            }
        }

        val uiState by searchViewModel.viewState.collectAsState()
        val homeState by homeViewModel.viewState.collectAsState()
        // The back icon follows the web view's history, and the back label appears only when
        // isPartOfPath matches "offer" in the current URL.
        ToolbarComponent(
            title = stringResource(R.string.navigation_item_search),
            showBackIcon = navigator.canGoBack,
            showBackLabel = isPartOfPath("offer", currentUrl),
            onBackPressed = {
                if (navigator.canGoBack) {
                    navigator.navigateBack()
                } else {
                    navController.popBackStack()
                }
            },
            controller = navController
        ) {
            SearchContent(
                query = query,
                shouldRequest = shouldRequest,
                navigator = navigator,
                queryToSearch = queryToSearch,
                searchViewModel = searchViewModel,
                focusManager = focusManager,
                focusRequester = focusRequester,
                uiState = uiState,
                onClearHistory = { historyQuery ->
                    searchViewModel.setEvent(SearchContract.Event.RemoveFromHistory(historyQuery))
                },
                context = context,
                navController = navController,
                onLogout = {
                    homeViewModel.setEvent(HomeContract.Event.Logout)
                },
                reselected = reselectedArgument,
                argumentReselectedMillis = argumentReselectedMillis,
                reselectedClick = { reselected = it },
                uiStateHome = homeState,
                currentUrl = currentUrl,
                onCurrentUrlChange = { currentUrl = it },
                historyItemModifier = { index ->
                    Modifier.semantics {
                        testTag = CBAccessibilityIdentifiers.Search.MainScreen.HISTORY_ITEM.fullIdentifier + "_" + index
                    }
                },
                onHistoryItemClick = { queryHistory ->
                    query = queryHistory
                    queryToSearch = queryHistory
                    shouldRequest = true
                }
            )
        }
    }
}
