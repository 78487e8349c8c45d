package de.vallador.app.ui

import android.webkit.CookieManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavHostController
import de.vallador.app.ui.home.TabsHolderRoute
import de.vallador.app.ui.login.LoginRoute
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.onboarding.OnboardingRoute
import de.vallador.shared.ui.main.MainContract
import de.vallador.shared.ui.main.MainViewModel

/**
 * Follows the main view model's effects while [activity] is started: the first screen it names
 * becomes the NavHost's start ([targetRoute]); a later one replaces the whole back stack unless it
 * already shows. The cookies that the platform's pages need go to the web views' CookieManager.
 */
suspend fun MainViewModel.launchOnCreate(
    activity: ComponentActivity,
    navController: NavHostController,
    targetRoute: MutableState<BaseRoute?>,
) {
    activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        effect.collect { effect ->
            when (effect) {
                MainContract.Effect.NavigateToOnboarding -> show(OnboardingRoute, navController, targetRoute)
                MainContract.Effect.NavigateToLogin -> show(LoginRoute, navController, targetRoute)
                MainContract.Effect.NavigateToHome -> show(TabsHolderRoute, navController, targetRoute)
                is MainContract.Effect.UpdateCookieRequired -> {
                    val cookieManager = CookieManager.getInstance()
                    effect.cookies.forEach { cookieManager.setCookie(effect.url, it) }
                    cookieManager.flush()
                }
            }
        }
    }
}

private fun show(route: BaseRoute, navController: NavHostController, targetRoute: MutableState<BaseRoute?>) {
    if (targetRoute.value == null) {
        targetRoute.value = route
        return
    }
    if (navController.currentDestination?.route == route.route) return
    navController.navigate(route.route) {
        popUpTo(navController.graph.id) { inclusive = true }
    }
}
