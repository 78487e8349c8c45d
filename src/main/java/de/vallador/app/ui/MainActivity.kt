/*
 * Hosts the app's Compose entry point. On creation it checks for a distributed update, then lets
 * the shared main view model choose the starting route, and builds navigation only after that
 * route is set. A loading screen composes while the view state reports loading. The main content
 * takes text, background and system bar colours from the design profile in the view state and
 * applies them through the theme and the system bar styles. It registers the onboarding, login and
 * tabs routes on one NavHost, whose controller is also exposed through a composition local.
 */
package de.vallador.app.ui

import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.google.firebase.appdistribution.FirebaseAppDistribution
import com.phrase.android.sdk.Phrase
import de.vallador.app.ui.home.TabsHolderRoute
import de.vallador.app.ui.login.LoginRoute
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.navigation.LocalNavHostController
import de.vallador.app.ui.navigation.register
import de.vallador.app.ui.onboarding.OnboardingRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.toColor
import de.vallador.shared.theme.CoreColor
import de.vallador.shared.theme.parseColor
import de.vallador.shared.ui.main.MainContract
import de.vallador.shared.ui.main.MainViewModel
import de.vallador.shared.utils.getKoinInstance
import io.github.aakira.napier.Napier

class MainActivity : AppCompatActivity() {
    /**
     * Resolved from Koin on first access, which happens inside setContent. The launch effect and
     * the screen content therefore share one instance.
     */
    private val viewModel: MainViewModel by lazy { getKoinInstance<MainViewModel>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applies default edge-to-edge bars before any design colours are known. MainScreenContent
        // calls it again with the profile colours.
        enableEdgeToEdge()

        val firebaseAppDistribution = FirebaseAppDistribution.getInstance()
        // Failures are only logged, so a failed update check does not stop the activity from
        // composing its content.
        firebaseAppDistribution.updateIfNewReleaseAvailable()
            .addOnProgressListener { updateProgress ->
            }
            .addOnFailureListener { e ->
                Napier.e("Failure app distribution", e)
            }

        setContent {
            val navController = rememberNavController()
            val viewState = viewModel.viewState.collectAsState()
            // Starts as null, and nothing past the loading branch composes until a route is
            // written here. The holder and the nav controller are handed to the view model for
            // that purpose.
            val targetRoute = remember { mutableStateOf<BaseRoute?>(null) }

            // Keyed on Unit, so it runs once when this content enters composition, not on each
            // recomposition.
            LaunchedEffect(Unit) { viewModel.launchOnCreate(this@MainActivity, navController, targetRoute) }

            // This branch and the content below are not exclusive; both compose when loading is
            // true and a route is already set.
            if (viewState.value.isLoading) {
                AppTheme {
                    // Loading screen
                }
            }

            targetRoute.value?.let {
                MainScreenContent(
                    viewModel = viewModel,
                    viewState = viewState,
                    navController = navController,
                    targetRoute = it
                )
            }
        }
    }

    override fun getDelegate(): AppCompatDelegate {
        // Wraps the default delegate with the Phrase delegate
        return Phrase.getDelegate(this, super.getDelegate())
    }

    @Composable
    private fun MainScreenContent(
        viewModel: MainViewModel,
        viewState: State<MainContract.State>,
        navController: NavHostController,
        targetRoute: BaseRoute,
    ) {
        // May be null. Then every colour below is null, the system bar falls back to white, and
        // dark icons are used.
        val profile = viewState.value.platformDesign

        val textColor = profile?.tintPrimaryColor?.toColor()
        val backgroundColor = profile?.backgroundSecondaryColor?.toColor()
        val backgroundColorMacLogo = profile?.tintPrimaryColor?.toColor()
        // The tabs route always uses backgroundSecondaryColor, even when forcePlatformStatusBarColor
        // is set; the forced fixed colour only applies to other routes.
        val systemBarColorHex =
            if (navController.currentBackStackEntryAsState().value?.destination?.route == TabsHolderRoute.route) profile?.backgroundSecondaryColor
            else if (viewState.value.forcePlatformStatusBarColor) "#FF29282D"
            else profile?.headerColor

        val systemBarColor = systemBarColorHex?.toColor() ?: Color.White
        // Dark icons are chosen when the bar colour is not dark. A null hex or a failed parse also
        // yields true. For example, with no profile on a non-tabs route the hex is null, giving a
        // white bar with dark icons.
        val isDarkIcons = systemBarColorHex?.let { CoreColor.parseColor(it)?.isDark()?.not() } ?: true

        AppTheme(
            backgroundColor = backgroundColor,
            textColor = textColor,
            backgroundColorMacLogo = backgroundColorMacLogo,
            systemBarColor = systemBarColor,
            design = profile,
        ) {
            // Read inside AppTheme so the navigation bar follows the theme built from the current
            // profile.
            val darkThemeBackgroundColor = AppTheme.colors.background_10
            // Keyed on the bar colour, so changing routes that alter that colour restyles the
            // system bars.
            LaunchedEffect(systemBarColor) {
                if (isDarkIcons) {
                    // Passing the same colour as both scrims keeps the bar colour independent of
                    // the system dark mode setting.
                    enableEdgeToEdge(
                        statusBarStyle = SystemBarStyle.light(systemBarColor.toArgb(), systemBarColor.toArgb()),
                        navigationBarStyle = SystemBarStyle.light(darkThemeBackgroundColor.toArgb(), darkThemeBackgroundColor.toArgb())
                    )
                } else {
                    enableEdgeToEdge(
                        statusBarStyle = SystemBarStyle.dark(systemBarColor.toArgb()),
                        navigationBarStyle = SystemBarStyle.dark(darkThemeBackgroundColor.toArgb())
                    )
                }
            }

            CompositionLocalProvider(LocalNavHostController provides navController) {
                // Remembered per controller and view model, so recompositions hand NavHost the
                // same graph builder.
                val navigate = remember<NavGraphBuilder.() -> Unit>(navController, viewModel) {
                    {
                        register(navController, OnboardingRoute, viewModel)
                        register(navController, LoginRoute, viewModel)
                        register(TabsHolderRoute)
                    }
                }

                // The start destination comes from the route set by the view model; later route
                // changes go through the controller instead.
                NavHost(navController, startDestination = targetRoute.route, builder = navigate)
            }
        }
    }
}
