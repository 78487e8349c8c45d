/*
 * Registers the login screen as a navigation route. Its content renders LoginPage with a
 * LoginViewModel supplied by Koin, along with the optional main view model.
 */
package de.vallador.app.ui.login

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.login.LoginViewModel
import de.vallador.shared.ui.main.MainViewModel
import de.vallador.shared.utils.getKoinInstance

object LoginRoute : BaseRoute() {

    @Composable
    override fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
        model: MainViewModel?
    ) {
        // The view model is resolved through Koin and kept in the current ViewModelStoreOwner
        val viewModel = rememberViewModel { getKoinInstance<LoginViewModel>() }
        // The Content signature allows model to be null, and it is passed to LoginPage unchanged.
        LoginPage(viewModel, model)
    }
}
