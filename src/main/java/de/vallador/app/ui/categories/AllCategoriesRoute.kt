/*
 * Defines the navigation destination that shows the category list, reachable from inside the app
 * and through a category deep link. Content obtains a CategoriesViewModel, collects its view state
 * and renders CategoriesScreen inside a ToolbarComponent. Selecting a category, or matching a
 * deep-linked id, navigates to WebContentRoute with that category's name and URL. The app's
 * language code is remembered across recreation, and categories are refetched when that code has
 * changed by the time the settings dialog closes or the screen resumes.
 */
package de.vallador.app.ui.categories

import android.content.Intent
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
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
import de.vallador.app.ui.utils.getCurrentLanguageCodeSupportedByApp
import de.vallador.shared.utils.getKoinInstance
import de.vallador.app.ui.utils.observeAsState
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.ui.webcontent.WebContentRoute
import de.vallador.app.utils.Constants
import de.vallador.shared.ui.categories.CategoriesContract
import de.vallador.shared.ui.categories.CategoriesViewModel

object AllCategoriesRoute : BaseRoute() {

    override val deepLinks: List<NavDeepLink>
        get() = listOf(
            navDeepLink {
                uriPattern = Constants.DEEP_LINK_CATEGORY_URI
                action = Intent.ACTION_VIEW
            }
        )

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("categoryId") {
                type = NavType.IntType
                // The value -1 means no category was requested. The deep-link effect writes -1
                // back after handling an id so the same link is not opened twice.
                defaultValue = -1
            }
        )

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        val categoriesViewModel: CategoriesViewModel = rememberViewModel { getKoinInstance<CategoriesViewModel>() }
        val categoriesState = categoriesViewModel.viewState.collectAsState()

        val context = LocalContext.current
        // Saved across recreation. It holds the code recorded at first composition or at the last
        // language-triggered reload, which the checks below compare against the current code.
        var currentLanguageCodeSupportedByApp by rememberSaveable {
            mutableStateOf(getCurrentLanguageCodeSupportedByApp(context))
        }
        // This is true while the settings dialog is open. It makes the resume check below defer to
        // onSettingsDismiss instead of reloading while the dialog is showing.
        var languageHasBeenChanged by rememberSaveable {
            mutableStateOf(false)
        }

        // Open requested category in the deep link, if exists.
        val deepLinkCategoryId = backStackEntry.arguments?.containsKey("categoryId")
        // Keyed on the loading flag so the effect reruns once loading finishes and the list can be
        // searched. The first key only records whether the argument exists, not its value.
        LaunchedEffect(deepLinkCategoryId, categoriesState.value.isLoading) {
            val categoryId = backStackEntry.arguments?.getInt("categoryId")
            // Returns early while loading, because the lookup needs the loaded list, and when the
            // id is -1.
            if (categoriesState.value.isLoading || (categoryId != null && categoryId == -1)) return@LaunchedEffect

            // Reset categoryId so the deep link is handled only once.
            backStackEntry.arguments?.putInt("categoryId", -1)

            // The category, or subcategory, whose URL ends with the id, e.g. id 12 ".../12".
            val category = categoriesState.value.categories.flatMap { listOf(it) + it.subcategories }.firstOrNull { category ->
                category.url.trimEnd('/').endsWith("/$categoryId")
            }

            // If no category or subcategory matches, nothing is opened. Because the id was already
            // reset, the link is dropped rather than retried.
            category?.let {
                val route = WebContentRoute.routeWithArguments(category.name, category.url)
                navController.navigate(route = route)
            }
        }

        ToolbarComponent(
            title = stringResource(id = R.string.navigation_item_categories),
            onBackPressed = { navController.popBackStack() },
            onSettingsDismiss = {
                languageHasBeenChanged = false
                if (
                    currentLanguageCodeSupportedByApp != getCurrentLanguageCodeSupportedByApp(context) &&
                    !categoriesState.value.isLoading &&
                    categoriesState.value.categories.isNotEmpty()
                ) {
                    // The new code is stored before the event is sent. A later resume or dismiss
                    // with the same language then finds no difference and does not refetch again.
                    currentLanguageCodeSupportedByApp = getCurrentLanguageCodeSupportedByApp(context)
                    categoriesViewModel.setEvent(CategoriesContract.Event.GetCategories)
                }
            },
            onSettingsOpen = {
                languageHasBeenChanged = true
            },
            controller = navController
        ) { contentPadding ->

            CategoriesScreen(
                modifier = Modifier.padding(contentPadding),
                viewModel = categoriesViewModel,
                onRefreshInvoked = {
                    categoriesViewModel.setEvent(CategoriesContract.Event.GetCategories)
                },
                onCategorySelected = { categoryName, categoryUrl ->
                    // Open a content of the specific category in a webview.
                    val categoryRoute = WebContentRoute.routeWithArguments(categoryName, categoryUrl)
                    navController.navigate(route = categoryRoute)
                }
            )
        }


        // Reload categories content, if language was changed.
        val lifecycleOwner = LocalLifecycleOwner.current
        when (lifecycleOwner.lifecycle.observeAsState().value) {
            Lifecycle.Event.ON_RESUME -> {
                // Skipped while settings are open, since the dismiss callback runs the same
                // comparison when the dialog closes.
                if (!languageHasBeenChanged) {
                    // Refetches only when the language differs from the remembered one, no load is
                    // running and categories are already present. An empty list or a load in
                    // progress skips the reload.
                    if (
                        currentLanguageCodeSupportedByApp != getCurrentLanguageCodeSupportedByApp(context) &&
                        !categoriesState.value.isLoading &&
                        categoriesState.value.categories.isNotEmpty()
                    ) {
                        currentLanguageCodeSupportedByApp = getCurrentLanguageCodeSupportedByApp(context)
                        categoriesViewModel.setEvent(CategoriesContract.Event.GetCategories)
                    }
                }
            }
            else -> {}
        }
    }
}
