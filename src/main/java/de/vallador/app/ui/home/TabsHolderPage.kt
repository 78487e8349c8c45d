/*
 * Hosts the app's five bottom tabs (home, offers, categories, bookmarks, search) and a one-time
 * language prompt. TabsHolderPage owns one NavHostController, which drives a NavHost of five
 * nested graphs and is also handed to every bar item and, through TabsLocalNavHostController, to
 * the screens inside. Each AppBottomNavigationItem reads the controller's current back stack entry
 * to decide whether it is selected, then navigates by saving and restoring per-tab back stacks.
 * After navigating, it reports the tap to TabsHolderPage, which forwards events to HomeViewModel.
 * The same view state supplies the platform's languages, and when the device language is not among
 * them a LanguageSelectionDialog is shown.
 */
package de.vallador.app.ui.home

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navigation

import de.vallador.app.R
import de.vallador.app.ui.categories.AllCategoriesRoute
import de.vallador.app.ui.navigation.register
import de.vallador.app.ui.navigation.TabsLocalNavHostController
import de.vallador.app.ui.settings.LanguageSelectionDialog
import de.vallador.app.ui.settings.developer.DeveloperOptionsRoute
import de.vallador.app.ui.settings.featurestoggles.FeatureTogglesRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.isCurrentLanguageIsSupportedByPlatform
import de.vallador.app.ui.utils.scaledSp
import de.vallador.app.ui.webcontent.WebContentRoute
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

/**
 * Each route constant names a nested graph in the NavHost below, and AppBottomNavigationItem
 * compares these same strings against the destination hierarchy to mark a tab selected, so a graph
 * route and its bar item must use the same constant.
 */
const val HOME_ROUTE = "home_route"
const val OFFERS_ROUTE = "offers_route"
private const val CATEGORIES_ROUTE = "categories_route"
private const val BOOKMARKS_ROUTE = "bookmarks_route"
private const val SEARCH_ROUTE = "search_route"

/**
 * Builds the bar and the NavHost on one controller, so the bar's selection always follows whatever
 * the NavHost is showing.
 */
@Composable
fun TabsHolderPage(
    viewModel: HomeViewModel
) {
    // Created here and not hoisted, so the tab back stacks live only as long as this composable
    // stays in composition.
    val tabsNavController = rememberNavController()

    // Only state.platform is read in this function, to decide whether the language dialog appears.
    val state by viewModel.viewState.collectAsState()

    // Remembered per view model so all five items get the same lambda instance and their own
    // onClick remember keys stay stable. Every tab tap sends VerifyCookie. For example, tapping
    // Home while Home is showing arrives as (HOME_ROUTE, true) and also sends OnItemReselected,
    // while tapping Bookmarks again sends only VerifyCookie.
    val onItemSelected = remember(viewModel) {
        { route: String, reselected: Boolean ->
            viewModel.setEvent(HomeContract.Event.VerifyCookie)
            // The Home item always passes its plain graph route as finalRoute, so this string
            // comparison matches; the other tabs may pass a route with arguments, but none of them
            // is checked here.
            if (reselected && route == HOME_ROUTE) {
                viewModel.setEvent(HomeContract.Event.OnItemReselected)
            }
        }
    }

    // Zero content insets mean the Scaffold adds no system bar padding of its own; innerPadding
    // then only accounts for the bottom bar.
    Scaffold(
        bottomBar = {
            NavigationBar(
                containerColor = AppTheme.colors.background_10
            ) {
                val homeTitle = stringResource(R.string.navigation_item_home)
                // Remembered without keys because the test tag is a fixed identifier, so the
                // modifier is built once and UI tests can find the item by it.
                val homeModifier = remember {
                    Modifier.semantics {
                        testTag = CBAccessibilityIdentifiers.General.MenuItems.HOME_BUTTON.fullIdentifier
                    }
                }
                // The items appear in the bar in the order they are called here, left to right.
                AppBottomNavigationItem(
                    modifier = homeModifier,
                    navController = tabsNavController,
                    route = HOME_ROUTE,
                    title = homeTitle,
                    icon = {
                        NavBarIcon(
                            selectedIcon = R.drawable.ic_home_selected_android,
                            unselectedIcon = R.drawable.ic_home_unselected,
                            selected = it
                        )
                    },
                    onTabSelected = onItemSelected
                )

                // The Offers tab shows the location string as its label and carries the nearby
                // test tag.
                val offersTitle = stringResource(R.string.navigation_item_location)
                val offersModifier = remember {
                    Modifier.semantics {
                        testTag = CBAccessibilityIdentifiers.General.MenuItems.NEARBY_BUTTON.fullIdentifier
                    }
                }
                AppBottomNavigationItem(
                    modifier = offersModifier,
                    navController = tabsNavController,
                    route = OFFERS_ROUTE,
                    title = offersTitle,
                    icon = {
                        NavBarIcon(
                            selectedIcon = R.drawable.ic_nearby_selected,
                            unselectedIcon = R.drawable.ic_nearby_unselected,
                            selected = it
                        )
                    },
                    onTabSelected = onItemSelected
                )
                val categoriesTitle = stringResource(R.string.navigation_item_categories)
                val categoriesModifier = remember {
                    Modifier.semantics {
                        testTag = CBAccessibilityIdentifiers.General.MenuItems.CATEGORIES_BUTTON.fullIdentifier
                    }
                }
                AppBottomNavigationItem(
                    modifier = categoriesModifier,
                    navController = tabsNavController,
                    route = CATEGORIES_ROUTE,
                    title = categoriesTitle,
                    icon = {
                        NavBarIcon(
                            selectedIcon = R.drawable.ic_categories_selected,
                            unselectedIcon = R.drawable.ic_categories_unselected,
                            selected = it
                        )
                    },
                    onTabSelected = onItemSelected
                )
                val favoritesTitle = stringResource(R.string.navigation_item_favorites)
                val favoritesModifier = remember {
                    Modifier.semantics {
                        testTag = CBAccessibilityIdentifiers.General.MenuItems.BOOKMARKS_BUTTON.fullIdentifier
                    }
                }
                AppBottomNavigationItem(
                    modifier = favoritesModifier,
                    navController = tabsNavController,
                    route = BOOKMARKS_ROUTE,
                    title = favoritesTitle,
                    icon = {
                        NavBarIcon(
                            selectedIcon = R.drawable.ic_favourites_selected,
                            unselectedIcon = R.drawable.ic_favourites_unselected,
                            selected = it
                        )
                    },
                    onTabSelected = onItemSelected
                )

                val searchTitle = stringResource(R.string.navigation_item_search)
                val searchModifier = remember {
                    Modifier.semantics {
                        testTag = CBAccessibilityIdentifiers.General.MenuItems.SEARCH_BUTTON.fullIdentifier
                    }
                }
                AppBottomNavigationItem(
                    modifier = searchModifier,
                    navController = tabsNavController,
                    route = SEARCH_ROUTE,
                    title = searchTitle,
                    icon = {
                        NavBarIcon(
                            selectedIcon = R.drawable.ic_search_selected_android,
                            unselectedIcon = R.drawable.ic_search_unselected,
                            selected = it
                        )
                    },
                    onTabSelected = onItemSelected
                )
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        CompositionLocalProvider(TabsLocalNavHostController provides tabsNavController) {
            // Each tab gets its own nested graph so that its back stack can be saved and restored
            val builder = remember<NavGraphBuilder.() -> Unit>(tabsNavController, viewModel) {
                {
                    // WebContent, feature toggles and developer options are registered again
                    // inside every tab graph, so opening them keeps the user inside the current
                    // tab and the destination's parent stays that tab's graph, which the reselect
                    // check in AppBottomNavigationItem relies on.
                    navigation(startDestination = HomeRoute.route, route = HOME_ROUTE) {
                        register(tabsNavController, HomeRoute, viewModel)
                        register(tabsNavController, WebContentRoute)
                        register(tabsNavController, FeatureTogglesRoute)
                        register(tabsNavController, DeveloperOptionsRoute)
                    }
                    navigation(startDestination = OffersRoute.route, route = OFFERS_ROUTE) {
                        register(tabsNavController, OffersRoute)
                        register(tabsNavController, WebContentRoute)
                        register(tabsNavController, FeatureTogglesRoute)
                        register(tabsNavController, DeveloperOptionsRoute)
                    }
                    navigation(startDestination = AllCategoriesRoute.route, route = CATEGORIES_ROUTE) {
                        register(tabsNavController, AllCategoriesRoute)
                        register(tabsNavController, WebContentRoute)
                        register(tabsNavController, FeatureTogglesRoute)
                        register(tabsNavController, DeveloperOptionsRoute)
                    }
                    navigation(startDestination = BookmarksRoute.route, route = BOOKMARKS_ROUTE) {
                        register(tabsNavController, BookmarksRoute)
                        register(tabsNavController, WebContentRoute)
                        register(tabsNavController, FeatureTogglesRoute)
                        register(tabsNavController, DeveloperOptionsRoute)
                    }
                    navigation(startDestination = SearchRoute.route, route = SEARCH_ROUTE) {
                        register(tabsNavController, SearchRoute)
                        register(tabsNavController, WebContentRoute)
                        register(tabsNavController, FeatureTogglesRoute)
                        register(tabsNavController, DeveloperOptionsRoute)
                    }
                }
            }
            // Starting at HOME_ROUTE, a graph route, opens that graph's start destination,
            // HomeRoute, on first composition.
            NavHost(
                navController = tabsNavController,
                startDestination = HOME_ROUTE,
                modifier = Modifier.padding(innerPadding),
                builder = builder
            )
        }

        // A null platform or language list shows nothing; an empty list counts as every language
        // being supported, so no dialog appears either.
        val supportedLocales = state.platform?.languages
        // The dialog is asked once; any answer closes it.
        var showLanguageDialog by rememberSaveable { mutableStateOf(true) }
        if (supportedLocales != null) {
            val isCurrentLocaleSupported = if (supportedLocales.isEmpty()) {
                true
            } else {
                // The context is read only when there is a non-empty list to compare the current
                // language against.
                val context = LocalContext.current
                isCurrentLanguageIsSupportedByPlatform(context, supportedLocales)
            }
            if (!isCurrentLocaleSupported && showLanguageDialog) {
                val title = stringResource(R.string.language_not_available_title)
                val subtitle = stringResource(R.string.language_not_available_text)
                val continueButtonTitle = stringResource(R.string.language_not_available_continue)
                // Both lambdas are remembered without keys; they write through the delegated
                // state, so closing the dialog recomposes this block and the condition above turns
                // false.
                val onDismiss = remember { { showLanguageDialog = false } }
                val onConfirm = remember {
                    { language: String ->
                        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language))
                        showLanguageDialog = false
                    }
                }
                // Back and dismiss share one handler, so leaving the dialog any way other than
                // continuing only hides it and keeps the current language.
                LanguageSelectionDialog(
                    title = title,
                    text = subtitle,
                    next = continueButtonTitle,
                    null,
                    languages = supportedLocales,
                    onDismiss = onDismiss,
                    onContinue = onConfirm,
                    onBack = onDismiss,
                )
            }
        }
    }
}

/**
 * Picks one of two drawables from the selected flag and draws it at a fixed 24 dp with the theme
 * tint, so both icons share a size whatever their sources are.
 */
@Composable
private fun NavBarIcon(
    @DrawableRes selectedIcon: Int,
    @DrawableRes unselectedIcon: Int,
    selected: Boolean
) {
    Icon(
        modifier = Modifier.size(24.dp),
        painter = painterResource(if (selected) selectedIcon else unselectedIcon),
        contentDescription = null,
        tint = AppTheme.colors.background_1
    )
}

/**
 * One bar tab: derives its selected state from the shared controller and, on click, navigates
 * either to the tab's first screen or to the tab's saved back stack.
 */
@Composable
private fun RowScope.AppBottomNavigationItem(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    route: String,
    title: String,
    icon: @Composable (isSelected: Boolean) -> Unit,
    onTabSelected: (route: String, reselected: Boolean) -> Unit
) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val destination = navBackStackEntry?.destination
    // Selected when the current destination or any of its parents has this route. For example,
    // WebContent opened from Bookmarks has the parent BOOKMARKS_ROUTE, so the Bookmarks item is
    // selected; with no back stack entry yet, no item is selected.
    val selected = destination?.hierarchy?.any { it.route == route } == true
    // Keyed on destination and selected, so the click handler is rebuilt after each navigation and
    // never acts on a stale destination.
    val onClick = remember(route, selected, destination, navController, onTabSelected) {
        {
            // Only the direct parent is compared, so this branch is taken when the current screen
            // sits directly inside this tab's graph.
            val parentRoute = destination?.parent?.route
            // Tapping the tab whose graph is already shown goes back to the tab's root
            val finalRoute = if (parentRoute == route) {
                // Home has no branch and falls through to its graph route. Categories uses its
                // plain route, while the other tabs pass reselected = true.
                when (route) {
                    OFFERS_ROUTE -> OffersRoute.getRouteWithArgument(reselected = true)
                    CATEGORIES_ROUTE -> AllCategoriesRoute.route
                    BOOKMARKS_ROUTE -> BookmarksRoute.getRouteWithArgument(reselected = true)
                    SEARCH_ROUTE -> SearchRoute.getRouteWithArgument(reselected = true)
                    else -> route
                }
            } else route
            // Trace: on WebContent inside Bookmarks, tapping Bookmarks builds the reselected
            // Bookmarks route, pops back to the Bookmarks start screen and then reports (that
            // route, true).
            navController.navigate(finalRoute) {
                if (selected) {
                    // A reselected tab goes back to its own first screen, which launchSingleTop
                    // shows again with the new arguments.
                    popUpTo((navController.graph.findNode(route) as NavGraph).findStartDestination().id)
                } else {
                    // findStartDestination descends into nested graphs, so this pops back to
                    // HomeRoute inside the home graph; saveState keeps the popped stack of the tab
                    // being left, so it can be restored later.
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                }
                // launchSingleTop prevents a second copy of a screen already on top, and
                // restoreState brings back the saved stack of the target tab. For example,
                // switching from Home to Offers restores the Offers stack as it was last left.
                launchSingleTop = true
                restoreState = true
            }
            // Runs after navigate, with the route actually used and whether the tab was already
            // selected, so the callback sees the same decision the navigation made.
            onTabSelected(finalRoute, selected)
        }
    }

    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = {
            icon(selected)
        },
        modifier = modifier.fillMaxWidth(),
        label = {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = title,
                fontSize = scaledSp(10),
                maxLines = 1,
                color = AppTheme.colors.background_1,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis
            )
        }
    )
}
