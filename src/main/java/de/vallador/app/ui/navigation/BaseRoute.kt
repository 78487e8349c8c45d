/*
 * Base class for navigation destinations that add themselves to a Compose navigation graph. Each
 * registerTo overload adds a composable destination built from route, arguments and deepLinks, and
 * renders the Content overload that takes the same extra parameters. All Content bodies are empty.
 * A subclass therefore has to override the Content that matches the registerTo its caller uses, or
 * the destination shows nothing.
 */
package de.vallador.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.main.MainViewModel

abstract class BaseRoute {

    /**
     * Defaults to the subclass's fully qualified JVM class name, which holds no argument
     * placeholders, so a destination with path arguments has to override it.
     */
    open val route: String get() = this::class.java.name
    open val arguments: List<NamedNavArgument> get() = emptyList()
    open val deepLinks: List<NavDeepLink> get() = emptyList()

    /**
     * The back stack entry passed to Content carries the destination's parsed arguments.
     */
    open fun registerTo(builder: NavGraphBuilder) {
        builder.composable(
            route = route,
            arguments = arguments,
            deepLinks = deepLinks
        ) {
            Content(backStackEntry = it)
        }
    }

    open fun registerTo(builder: NavGraphBuilder, navController: NavHostController) {
        builder.composable(
            route = route,
            arguments = arguments,
            deepLinks = deepLinks
        ) {
            Content(it, navController)
        }
    }

    open fun registerTo(
        builder: NavGraphBuilder,
        navController: NavHostController,
        homeViewModel: HomeViewModel
    ) {
        builder.composable(
            route = route,
            arguments = arguments,
            deepLinks = deepLinks
        ) {
            Content(it, navController, homeViewModel)
        }
    }

    /**
     * A null literal as the last argument selects this overload, because the HomeViewModel
     * overload takes a non-null type.
     */
    open fun registerTo(
        builder: NavGraphBuilder,
        navController: NavHostController,
        mainViewModel: MainViewModel?
    ) {
        builder.composable(
            route = route,
            arguments = arguments,
            deepLinks = deepLinks
        ) {
            Content(it, navController, mainViewModel)
        }
    }

    @Composable
    open fun Content(backStackEntry: NavBackStackEntry) {
    }

    @Composable
    open fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
    }

    @Composable
    open fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
        homeViewModel: HomeViewModel
    ) {
    }

    @Composable
    open fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
        model: MainViewModel?
    ) {
    }

}
