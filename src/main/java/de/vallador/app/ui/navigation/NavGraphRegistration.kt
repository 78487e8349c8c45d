package de.vallador.app.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.main.MainViewModel

/** Adds [route] to the graph; its Content(backStackEntry) draws it. */
fun NavGraphBuilder.register(route: BaseRoute) = route.registerTo(this)

/** Adds [route] to the graph; its Content(backStackEntry, navController) draws it. */
fun NavGraphBuilder.register(navController: NavHostController, route: BaseRoute) =
    route.registerTo(this, navController)

/** Adds [route] to the graph; its Content overload with the main view model draws it. */
fun NavGraphBuilder.register(navController: NavHostController, route: BaseRoute, mainViewModel: MainViewModel?) =
    route.registerTo(this, navController, mainViewModel)

/** Adds [route] to the graph; its Content overload with the home view model draws it. */
fun NavGraphBuilder.register(navController: NavHostController, route: BaseRoute, homeViewModel: HomeViewModel) =
    route.registerTo(this, navController, homeViewModel)
