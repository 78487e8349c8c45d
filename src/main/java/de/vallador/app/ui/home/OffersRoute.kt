/*
 * Shows a nearby-offers web page under a toolbar as a navigation destination that takes two
 * optional query arguments for clearing history and forcing a refresh. The composable gets its URL
 * from the shared home view model. It asks for location permissions and passes device locations to
 * the page through the JS bridge whenever the page asks. URLs reported by the web view set the
 * toolbar title, can redirect to the home route, and trigger a single reload after location
 * cookies are cleared. The location cookies for the last seen URL are cleared again when the
 * screen leaves composition.
 */
package de.vallador.app.ui.home

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Looper
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.components.rememberWebViewNavigator
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.JSBridge
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.shared.utils.getKoinInstance
import de.vallador.app.ui.utils.isPartOfPath
import de.vallador.app.ui.utils.isSegmentPartOfPath
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.ui.utils.removeLocationCookies
import de.vallador.app.ui.utils.model.JavaScriptData
import de.vallador.app.utils.Constants
import de.vallador.app.utils.JSLoader
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

object OffersRoute : BaseRoute() {
    private const val ARGUMENT_RESELECTED_KEY = "reselected"
    private const val ARGUMENT_RESELECTED_MILLIS_KEY = "argument_reselected_millis_key"

    /**
     * Both arguments have defaults (false and 0L), so the route still resolves when a caller or a
     * deep link leaves the query values out.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(ARGUMENT_RESELECTED_KEY) {
                type = NavType.BoolType
                defaultValue = false
            },
            navArgument(ARGUMENT_RESELECTED_MILLIS_KEY) {
                type = NavType.LongType
                defaultValue = 0L
            }
        )

    /**
     * Appends the two arguments as optional query parameters to the base route, with placeholders
     * that getRouteWithArgument fills in.
     */
    override val route: String
        get() = super.route + "?$ARGUMENT_RESELECTED_KEY={$ARGUMENT_RESELECTED_KEY}&$ARGUMENT_RESELECTED_MILLIS_KEY={$ARGUMENT_RESELECTED_MILLIS_KEY}"

    /**
     * Fills the millis placeholder with the current time, so every call produces a different
     * route, such as reselected=true&argument_reselected_millis_key=<now>. That value reaches the
     * screen as its refreshId.
     */
    fun getRouteWithArgument(reselected: Boolean): String {
        return route
            .replace("{$ARGUMENT_RESELECTED_KEY}", reselected.toString())
            .replace(
                "{$ARGUMENT_RESELECTED_MILLIS_KEY}",
                System.currentTimeMillis().toString()
            )
    }

    /**
     * Opens this screen from ACTION_VIEW intents that match the nearby deep-link pattern. The
     * arguments then fall back to their defaults unless the URI supplies them.
     */
    override val deepLinks: List<NavDeepLink>
        get() = listOf(navDeepLink {
            action = Intent.ACTION_VIEW
            uriPattern = Constants.DEEP_LINK_OPEN_NEARBY_URI
        })

    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        // The factory lambda is remembered, so recompositions hand rememberViewModel the same
        // instance.
        val viewModel: HomeViewModel = rememberViewModel(remember { { getKoinInstance<HomeViewModel>() } })

        val context = LocalContext.current
        val fusedLocationClient = remember { LocationServices.getFusedLocationProviderClient(context) }
        var currentLocation: Location? by remember { mutableStateOf(null) }
        // Stays empty until the web view reports its first URL. Until then, the toolbar check and
        // the dispose cleanup both see an empty string.
        var currentUrl by remember { mutableStateOf("") }
        // Separates the reload this screen starts itself from a user's own visit to the account
        // page, as used in onUrlChanged.
        var isReloaded by remember { mutableStateOf(false) }
        // The arguments bundle can be null. In that case reselected falls back to false and the
        // refresh id to 0L further down.
        val reselected = backStackEntry.arguments?.getBoolean(ARGUMENT_RESELECTED_KEY)
        val reselectedMillis = backStackEntry.arguments?.getLong(ARGUMENT_RESELECTED_MILLIS_KEY)
        val navigator = rememberWebViewNavigator(refreshId = reselectedMillis ?: 0L)

        val viewState = viewModel.viewState.collectAsState()

        val logout = { viewModel.setEvent(HomeContract.Event.Logout) }

        val locationPermissionsState = rememberMultiplePermissionsState(
            listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        )

        // Keyed on the grant state, so this runs again when the user grants the permissions in the
        // system dialog. While they are not all granted, it does nothing.
        LaunchedEffect(locationPermissionsState.allPermissionsGranted) {
            if (locationPermissionsState.allPermissionsGranted) {
                getLocationAsync(fusedLocationClient) { location ->
                    currentLocation = location
                }
            }
        }

        // The Unit key makes this run once per composition lifetime. onDispose reads the
        // currentUrl state when it runs, so it clears cookies for the latest URL rather than the
        // first one.
        DisposableEffect(Unit) {
            onDispose {
                removeLocationCookies(currentUrl)
            }
        }

        val toolbarTitle = when {
            isPartOfPath("offer", currentUrl) -> stringResource(id = R.string.lbl_back)
            else -> stringResource(id = R.string.navigation_item_location)
        }

        // The back icon depends on web history, while the back label and "Back" title depend on
        // whether the URL contains "offer".
        ToolbarComponent(
            toolbarTitle,
            showBackIcon = navigator.canGoBack,
            showBackLabel = isPartOfPath("offer", currentUrl),
            onBackPressed = {
                if (navigator.canGoBack) {
                    // Web history goes first, and only when it is empty does the app pop its own
                    // navigation stack.
                    navigator.navigateBack()
                } else {
                    navController.popBackStack()
                }
            },
            controller = navController,
        ) { paddingValues ->
            val modifier = Modifier.padding(paddingValues)

            // The page URL and the URL given to JavaScriptData both get the language code,
            // together with the map_handler.js script loaded from assets.
            WebPageContent(
                modifier,
                appendLanguageCode(viewState.value.nearbyUrl, context),
                navigator = navigator,
                javaScriptData = JavaScriptData(appendLanguageCode(viewState.value.nearbyUrl, context), JSLoader.loadJS(context, "map_handler.js")),
                onGeolocationExpiredRequested = { webView ->
                    getLocationAsync(fusedLocationClient) { location ->
                        currentLocation = location
                        // Reports the new position to the page after it says its geolocation has
                        // expired. The location may be the cached last one, not a fresh fix.
                        JSBridge.sendGeoLocation(webView, location)
                    }

                },
                onGeolocationPermissionRequested = { webView ->
                    JSBridge.sendGeolocationPermission(webView, locationPermissionsState.allPermissionsGranted)

                    if (!locationPermissionsState.allPermissionsGranted) {
                        // The current grant state has already been sent. A grant obtained from
                        // this request reaches the page only on its next request, although the
                        // LaunchedEffect above fetches a location right away.
                        locationPermissionsState.launchMultiplePermissionRequest()
                    }
                },
                onUrlChanged = { newUrl ->
                    currentUrl = newUrl
                    when {
                        isPartOfPath("home", newUrl) -> {
                            // Popping up to and including the start destination clears the whole
                            // back stack, so back from home will not return to this web page.
                            navController.navigate("home_route") {
                                popUpTo(navController.graph.findStartDestination().id) {
                                    inclusive = true
                                }
                            }
                        }
                        isSegmentPartOfPath("account/id", newUrl) -> {
                            // Reload once after the location cookies were cleared, skip the reload it triggers
                            if (!isReloaded) {
                                removeLocationCookies(currentUrl)
                                isReloaded = true
                                navigator.reload()
                            } else {
                                // Example: the first account/id URL finds the flag false, so it
                                // clears cookies, sets the flag and reloads. The reload reports
                                // the same URL, finds true and resets it, so the next visit
                                // reloads again.
                                isReloaded = false
                            }
                        }
                    }
                },
                onLogoutInvoked = logout,
                showReloadButton = viewState.value.dummyErrorPageEnabled,
                clearHistory = reselected ?: false,
                refreshId = reselectedMillis ?: 0L
            )
        }
    }

    /**
     * Tries the cached last location first. When none is available, it makes a high-accuracy
     * request with a 10000 ms interval and stops after the first result. Callbacks run on the main
     * looper, so the Compose state writes in the callers happen on the main thread.
     */
    private fun getLocationAsync(fusedLocationClient: FusedLocationProviderClient, onLocationUpdates: (Location) -> Unit) {
        val locationTask: Task<Location> = fusedLocationClient.lastLocation

        locationTask.addOnCompleteListener { task ->
            // A failed task (no permission, no location service) has no result to read.
            val lastLocation = if (task.isSuccessful) task.result else null
            if (lastLocation != null) {
                onLocationUpdates(lastLocation)
            } else {
                val locationRequest =
                    LocationRequest.Builder(
                        LocationRequest.PRIORITY_HIGH_ACCURACY,
                        10000L
                    ).apply {
                        // With only coarse permission granted, the location returned is coarse.
                        setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                        setWaitForAccurateLocation(true)
                    }.build()

                fusedLocationClient.requestLocationUpdates(locationRequest, object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        locationResult.lastLocation?.let { onLocationUpdates(it) }
                        // Unregisters after the first result even if it has no location, in which
                        // case onLocationUpdates is never called.
                        fusedLocationClient.removeLocationUpdates(this)
                    }
                },
                    Looper.getMainLooper())
            }
        }
    }
}
