/*
 * Defines the developer options destination for navigation and shows DeveloperOptionsScreen with a
 * back callback that pops the navigation stack.
 */
package de.vallador.app.ui.settings.developer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.vallador.app.ui.navigation.BaseRoute

object DeveloperOptionsRoute : BaseRoute() {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        // Keyed on navController, so the same lambda is reused across recompositions until the
        // controller changes; the Boolean result of popBackStack is ignored.
        val onBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        DeveloperOptionsScreen(onBackPressed = onBack)
    }
}
