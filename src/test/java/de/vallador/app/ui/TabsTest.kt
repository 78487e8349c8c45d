/*
 * Drives MainActivity under Robolectric after a login done in setup, and checks each tab by what
 * reaches its WebView: the URL it was told to load, the cookies in CookieManager, the last
 * JavaScript it evaluated and what its registered bridge object does when a test calls it. No page
 * renders, so show() replays the client callbacks a real load would fire, and bridgeCall() plays
 * the page's side. Every test opens the activity through start() or open(), waits with awaitPage
 * or awaitText, and closes the scenario with use. Setup and some tests call app.onCreate() again
 * after changing stored state, before the next launch.
 */
package de.vallador.app.ui

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.geometry.Offset
import android.net.Uri
import android.location.Location
import de.vallador.shared.data.preferences.search.SearchRepository
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import de.vallador.app.StandIn
import de.vallador.app.app.VallaDorApplication
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import de.vallador.app.ui.utils.WebsiteInterface
import de.vallador.backend.BackendStandIn
import de.vallador.shared.data.network.PlatformApi
import de.vallador.shared.data.network.login.RefreshTokenRequest
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.domain.UpdateDummyErrorPageStateUseCase
import de.vallador.shared.utils.getKoinInstance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tabs of a logged-in user, from MainActivity on the real Koin graph against the backend
 * stand-in. A WebView loads nothing here: a page shows in the URL, cookies and scripts it was
 * handed and in what its bridge does when called.
 */
@RunWith(RobolectricTestRunner::class)
class TabsTest {

    /**
     * createEmptyComposeRule hosts no content of its own; it finds the Compose hierarchy of
     * whatever activity ActivityScenario launches, which is why each test starts MainActivity
     * itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The cast throws ClassCastException when the test class is built if Robolectric's application
     * is not a VallaDorApplication.
     */
    private val app = RuntimeEnvironment.getApplication() as VallaDorApplication
    private lateinit var backend: BackendStandIn
    /**
     * Both location permissions are requested and granted together; the nearby test expects them
     * in this order, fine first.
     */
    private val FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION
    private val COARSE_LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION
    /**
     * Origin of every awaited page; awaitPage compares by prefix, so this string must match the
     * start of what the app loads, e.g. $portal?lang=de for home or $portal/nearby?lang=de for the
     * map.
     */
    private val portal = "https://lindgruen.vorteilsportal.example"

    /**
     * Order matters: the backend must run before the app is pointed at it, onboarding is marked as
     * already shown, the platform lookup and login run through offMain, and app.onCreate() comes
     * only after the login has been stored.
     */
    @Before
    fun logInOnTheStandIn() {
        backend = StandIn.start()
        pointAppAt(app, backend)
        getKoinInstance<OnboardingPreference>().onBoardingShown = true
        compose.offMain {
            selectPlatformFoundBy("lindgruen")
            // A failed login fails the test here, before any tab is opened.
            assertTrue(logInTheSampleUser())
        }
        app.onCreate()
    }

    @After
    fun stopTheStandIn() {
        // Runs even when a test fails, so no backend outlives its test.
        backend.stop()
    }

    /**
     * Launches MainActivity with no intent data and waits until Compose is idle; callers wrap the
     * scenario in use so it is closed.
     */
    private fun start(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }

    /**
     * Polls up to 5 s for at least one node whose text equals this string exactly; waitUntil
     * throws ComposeTimeoutException if none appears.
     */
    private fun awaitText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Clicks the tab's item by its test tag; onNodeWithTag fails if the tag matches no node or
     * more than one.
     */
    private fun tab(item: MenuItems) = compose.onNodeWithTag(item.fullIdentifier).performClick()

    /** The web view whose last loaded page starts with [prefix], once there is one. */
    private fun ActivityScenario<MainActivity>.awaitPage(prefix: String): WebView {
        // Written inside onActivity, which runs the block on the main thread and returns after it,
        // so the waitUntil condition can read it right away.
        var found: WebView? = null
        // If several WebViews have a matching last URL, lastOrNull takes the one found last in
        // depth-first child order.
        compose.waitUntil(5_000) {
            onActivity { activity ->
                found = webViews(activity.window.decorView).lastOrNull { shadowOf(it).lastLoadedUrl?.startsWith(prefix) == true }
            }
            found != null
        }
        // The !! cannot throw: waitUntil returns only after the condition saw a non-null value and
        // times out otherwise.
        return found!!
    }

    /**
     * Depth-first walk of the view tree; a WebView is never searched inside even though it is a
     * ViewGroup, because the first branch matches it first.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The cast fails if the activity registered nothing under this name or an object of another
     * type; tests call WebsiteInterface methods on it directly, as page script would.
     */
    private fun WebView.bridge() = shadowOf(this).getJavascriptInterface("android_cbg3app_interface") as WebsiteInterface

    /** What the WebView does as it shows [url]: its client hears of the page's start and end. */
    private fun WebView.show(url: String) {
        // Robolectric fires no client callbacks on a load, so this plays the sequence a navigation
        // produces: the history entry first, so web.url and goBack see the page, then start,
        // history update and finish; whatever the client evaluates in them becomes lastScript().
        val client = shadowOf(this).webViewClient
        shadowOf(this).pushEntryToHistory(url)
        client.onPageStarted(this, url, null)
        client.doUpdateVisitedHistory(this, url, false)
        client.onPageFinished(this, url)
        // Lets coroutines and recompositions started by the callbacks finish before the test
        // asserts.
        compose.waitForIdle()
    }

    /**
     * Waits for idle after the call, so effects posted to the main looper, such as script
     * evaluation or navigation, have run before the assertions.
     */
    private fun WebView.bridgeCall(call: WebsiteInterface.() -> Unit) {
        bridge().call()
        compose.waitForIdle()
    }

    /**
     * Reads an app asset as text for comparison with the evaluated script; use closes the reader.
     */
    private fun asset(name: String) = app.assets.open(name).reader().use { it.readText() }

    /**
     * Only the most recent evaluateJavascript call is kept, so each check of it must come right
     * after the step that should produce it.
     */
    private fun WebView.lastScript() = shadowOf(this).lastEvaluatedJavascript

    @Test
    fun theHomeTabLoadsThePortalWithTheSessionAndASessionTheStandInRefusesReturnsToLogin() {
        start().use {
            // The ?lang=de suffix pins the start page; the session cookies are then read for the
            // portal origin.
            val home = it.awaitPage("$portal?lang=de")
            val cookies = CookieManager.getInstance().getCookie(portal)
            assertTrue(cookies, cookies.contains("PHPSESSID=") && cookies.contains("app_xappversion="))
            // The portal's home page gets the app's handler script.
            home.show("$portal/home?lang=de")
            // The whole asset must be the last evaluated script, unchanged.
            assertEquals(asset("home_handler.js"), home.lastScript())

            // The session ends on the backend's side and the page got another cookie meanwhile.
            compose.offMain { getKoinInstance<PlatformApi>().invalidateToken(RefreshTokenRequest(getKoinInstance<UserPreference>().refreshToken!!)) }
            // With the token ended and the cookie overwritten, a tab switch must end on the login
            // screen, found by its Anmelden text.
            CookieManager.getInstance().setCookie(portal, "PHPSESSID=ended")
            tab(MenuItems.NEARBY_BUTTON)
            awaitText("Anmelden")
        }
    }

    @Test
    fun aLogoutFromThePageReturnsToLogin() {
        start().use {
            // The portal prefix accepts any portal page, so the logout goes to whichever WebView
            // loaded one last.
            it.awaitPage(portal).bridge().logout()
            awaitText("Anmelden")
            // Logout must also clear the stored login token, not only show the login screen.
            assertEquals(null, getKoinInstance<UserPreference>().loginToken)
        }
    }

    @Test
    fun theNearbyMapIsToldWhetherLocationIsGrantedAndLosesItsLocationCookiesOnLeaving() {
        start().use {
            tab(MenuItems.NEARBY_BUTTON)
            val map = it.awaitPage("$portal/nearby?lang=de")
            // awaitPage only proves the URL was requested; show() then fires the callbacks after
            // which map_handler.js is expected.
            map.show("$portal/nearby?lang=de")
            assertEquals(asset("map_handler.js"), map.lastScript())
            // The map's script asks for the position: denied so far, the page is told so and
            // the app asks for the permission, which the user grants.
            map.bridgeCall { postMessage("geolocationPermission") }
            assertEquals(permissionScript(false), map.lastScript())
            // lastRequestedPermission is the runtime request the activity made; the test answers
            // it as the system would, granting both first so later checks see them, then passing
            // result codes 0, which is PackageManager.PERMISSION_GRANTED.
            it.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertEquals(listOf(FINE_LOCATION, COARSE_LOCATION), request.requestedPermissions.toList())
                shadowOf(app).grantPermissions(FINE_LOCATION, COARSE_LOCATION)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
            }
            compose.waitForIdle()
            // Asked again after the grant, the page gets the same event with granted: true.
            map.bridgeCall { postMessage("geolocationPermission") }
            assertEquals(permissionScript(true), map.lastScript())
            // Without Play services here the position task fails; the page keeps waiting.
            map.bridgeCall { postMessage("geolocationExpired") }

            // A stored position with Path=/ so it is sent for every portal path; leaving the map
            // for home must expire both cookies while the session cookie stays.
            CookieManager.getInstance().setCookie(portal, "app_latitude=53.55; Path=/")
            CookieManager.getInstance().setCookie(portal, "app_longitude=9.99; Path=/")
            tab(MenuItems.HOME_BUTTON)
            compose.waitForIdle()
            val cookies = CookieManager.getInstance().getCookie(portal)
            // Robolectric's cookie store keeps an expired cookie with an empty value.
            assertTrue(cookies, cookies.contains("PHPSESSID=") && !cookies.contains("app_latitude=53") && !cookies.contains("app_longitude=9"))
        }
    }

    /**
     * Compared with assertEquals, so it must match the app's script character for character.
     */
    private fun permissionScript(granted: Boolean) =
        "window.dispatchEvent(new CustomEvent('appGeolocationPermission', {detail: {granted: $granted}}));"

    /**
     * The test sets FusedLocationStandIn's lastLocation and firstFix: the map must get the last
     * position while one exists, and the first fix once lastLocation is null.
     */
    @Test
    @Config(shadows = [FusedLocationStandIn::class])
    fun theNearbyMapGetsTheDevicesLastPositionOrElseTheFirstFix() {
        // Granted before launch, so the page's geolocationExpired message is answered with a
        // position.
        shadowOf(app).grantPermissions(FINE_LOCATION, COARSE_LOCATION)
        fun position(latitude: Double, longitude: Double) = Location("fused").apply { this.latitude = latitude; this.longitude = longitude }
        FusedLocationStandIn.lastLocation = position(53.55, 9.99)
        FusedLocationStandIn.firstFix = position(53.08, 8.8)
        start().use {
            tab(MenuItems.NEARBY_BUTTON)
            val map = it.awaitPage("$portal/nearby?lang=de")
            map.bridgeCall { postMessage("geolocationExpired") }
            // contains rather than equals: the event carries more fields after longitude, which
            // this test does not pin.
            assertTrue(map.lastScript(), map.lastScript().contains("'appGeolocation', {detail: {latitude: 53.55, longitude: 9.99,"))

            FusedLocationStandIn.lastLocation = null
            map.bridgeCall { postMessage("geolocationExpired") }
            assertTrue(map.lastScript(), map.lastScript().contains("'appGeolocation', {detail: {latitude: 53.08, longitude: 8.8,"))
        }
    }

    @Test
    fun theCategoriesOfTheStandInOpenAndCloseOpenTheirPageAndReloadOnPull() {
        start().use {
            tab(MenuItems.CATEGORIES_BUTTON)
            // A group starts collapsed: its child Fahrrad is absent until Sport & Freizeit is
            // clicked, and a second click collapses it again.
            awaitText("Sport & Freizeit")
            compose.onNodeWithText("Fahrrad").assertDoesNotExist()
            compose.onNodeWithText("Sport & Freizeit").performClick()
            compose.onNodeWithText("Fahrrad").assertExists()
            compose.onNodeWithText("Sport & Freizeit").performClick()
            compose.onNodeWithText("Fahrrad").assertDoesNotExist()

            compose.onNodeWithText("Sport & Freizeit").performClick()
            // Alle Angebote opens the group's page, kategorie/12 here, and the list then shows
            // collapsed again.
            compose.onNodeWithText("Alle Angebote").performClick()
            it.awaitPage("$portal/kategorie/12")
            awaitText("Sport & Freizeit")
            compose.onNodeWithText("Fahrrad").assertDoesNotExist()

            // Back returns to the list; the load count is read only after the list shows, so the
            // pull is the single extra request counted.
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            awaitText("Essen & Trinken")
            val loads = backend.hits("/api/platform/categories")
            compose.onNodeWithTag(CBAccessibilityIdentifiers.Categories.MainScreen.LIST.fullIdentifier).performTouchInput { swipeDown() }
            // Exactly one more request to the categories endpoint must follow the pull.
            compose.waitUntil(5_000) { backend.hits("/api/platform/categories") == loads + 1 }
        }
    }

    @Test
    fun theBookmarksPageLoadsAndReselectingItsTabGoesBackInIt() {
        start().use {
            tab(MenuItems.BOOKMARKS_BUTTON)
            val page = it.awaitPage("$portal/bookmark?lang=de")
            // Two shown pages give the history two entries, so goBack has a page to return to.
            page.show("$portal/bookmark?lang=de")
            page.show("$portal/angebot/7001")
            // Selecting the already selected tab must call goBack exactly once, leaving the
            // WebView at the bookmarks start page.
            tab(MenuItems.BOOKMARKS_BUTTON)
            compose.waitUntil(5_000) {
                var back = false
                it.onActivity { activity ->
                    back = webViews(activity.window.decorView).any { web ->
                        shadowOf(web).goBackInvocations == 1 && web.url == "$portal/bookmark?lang=de"
                    }
                }
                back
            }
        }
    }

    @Test
    fun aSearchOpensItsResultsAndEntersTheHistoryWhichSearchesAgainLosesASwipedEntryLastsAndEndsWithTheLogin() {
        val bar = CBAccessibilityIdentifiers.Search.MainScreen.SEARCH_BAR.fullIdentifier
        val item = CBAccessibilityIdentifiers.Search.MainScreen.HISTORY_ITEM.fullIdentifier
        // The field's icons: search at its start, clear at its end, which shows the history again.
        fun icon(index: Int) = compose.onNodeWithTag(bar).onChildAt(index).performSemanticsAction(SemanticsActions.OnClick)
        fun clear() = icon(1)
        start().use {
            tab(MenuItems.SEARCH_BUTTON)
            awaitText("Noch keine Suchen")
            // Each query is typed, submitted with the start icon and awaited as a search URL
            // encoded by Uri.encode, e.g. Tee & Gebäck becomes Tee%20%26%20Geb%C3%A4ck.
            for (query in listOf("Fahrrad", "Tee & Gebäck")) {
                compose.onNodeWithTag(bar).performTextInput(query)
                icon(0)
                it.awaitPage("$portal/search?s=${Uri.encode(query)}&lang=de")
                clear()
            }
            // Newest first; a tap on an entry searches it again.
            compose.onNode(hasTestTag(item + "_0") and hasAnyDescendant(hasText("Tee & Gebäck"))).assertExists()
            // The tag's index suffix follows list order, so after two searches Fahrrad is at _1.
            compose.onNode(hasTestTag(item + "_1") and hasAnyDescendant(hasText("Fahrrad"))).performClick()
            it.awaitPage("$portal/search?s=Fahrrad&lang=de")
            clear()

            // The swipe and a click 20 px inside the item's right edge remove the entry; the wait
            // then needs Fahrrad gone from every node.
            compose.onNodeWithTag(item + "_1").performTouchInput { swipeLeft() }
            compose.onNodeWithTag(item + "_1").performTouchInput { click(centerRight - Offset(20f, 0f)) }
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Fahrrad").fetchSemanticsNodes().isEmpty() }
        }

        // After the first activity closes, app.onCreate() runs again before the second launch, and
        // the remaining Tee & Gebäck entry must still be listed.
        app.onCreate()
        start().use {
            tab(MenuItems.SEARCH_BUTTON)
            compose.onNodeWithText("Tee & Gebäck").performClick()
            // The prefix $portal/search?s=Tee matches the encoded URL, whose first encoded
            // character follows Tee.
            it.awaitPage("$portal/search?s=Tee").bridgeCall { logout() }
            awaitText("Anmelden")
        }
        // Read after the scenario closed: logging out must leave the search history empty.
        assertEquals(emptyList<String>(), getKoinInstance<SearchRepository>().searchQueries.value)
    }

    /**
     * Launches with an ACTION_VIEW intent carrying the link as data, addressed explicitly to
     * MainActivity, so the result depends only on the URI.
     */
    private fun open(link: String): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity::class.java))
            .also { compose.waitForIdle() }

    @Test
    fun theLinksOpenTheirTabAndContent() {
        // Each scenario is closed before the next link opens, so each check sees a fresh activity.
        open("cbenefde://go/bookmarks").use { it.awaitPage("$portal/bookmark?lang=de") }
        open("cbenefde://go/nearby").use { it.awaitPage("$portal/nearby?lang=de") }
        open("cbenefde://search/?query=Fahrrad").use { it.awaitPage("$portal/search?s=Fahrrad&lang=de") }
        // A category link must open the page for its categoryId, and awaitText then also requires
        // Fahrrad on screen.
        open("cbenefde://open-category/?categoryId=121").use {
            it.awaitPage("$portal/kategorie/121")
            awaitText("Fahrrad")
        }
        // Settings is native content with no portal page, so it is found by text.
        open("cbenefde://go/settings").use { awaitText("Meine Daten") }
    }

    @Test
    fun thePageBridgeOpensLinksAnswersThePushStatusHandsDownloadsOnWithTheCookiesAndChecksAnExpiredSession() {
        start().use {
            tab(MenuItems.CATEGORIES_BUTTON)
            awaitText("Essen & Trinken")
            compose.onNodeWithText("Essen & Trinken").performClick()
            val page = it.awaitPage("$portal/kategorie/13")

            // openUrl must start another activity: nextStartedActivity is what the app started,
            // with the link as its data.
            page.bridgeCall { openUrl("https://radhaus.example/angebot") }
            assertEquals("https://radhaus.example/angebot", shadowOf(app).nextStartedActivity.dataString)

            // Notifications disabled on the NotificationManager shadow must reach the page as
            // enabled: false.
            shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
            page.bridgeCall { requestPushStatus() }
            assertEquals("window.dispatchEvent(new CustomEvent('appPushNotificationsStatus', {detail: {enabled: false}}));", page.lastScript())

            val file = "$portal/files/gutschein.pdf"
            // Fires the WebView's download listener as a file link would; the app must then
            // enqueue a DownloadManager request at index 0 for the same URL.
            shadowOf(page).downloadListener.onDownloadStart(file, "agent", "attachment; filename=gutschein.pdf", "application/pdf", 1024)
            val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0))
            assertEquals(file, request.uri.toString())
            // The Cookie header must equal what CookieManager holds for that URL, including the
            // session cookie, so the download carries the page's session.
            assertEquals(CookieManager.getInstance().getCookie(file), request.requestHeaders.single { h -> h.first == "Cookie" }.second)
            assertTrue(CookieManager.getInstance().getCookie(file).contains("PHPSESSID="))

            // The page finds its session expired, which the backend has ended meanwhile.
            compose.offMain { getKoinInstance<PlatformApi>().invalidateToken(RefreshTokenRequest(getKoinInstance<UserPreference>().refreshToken!!)) }
            CookieManager.getInstance().setCookie(portal, "PHPSESSID=ended")
            // Here the page itself reports the expired session through the bridge, instead of a
            // tab switch.
            page.bridgeCall { sessionExpired() }
            awaitText("Anmelden")
        }
    }

    @Test
    fun theDummyErrorPageShowsWhenItsToggleIsOnOutsideLiveBuilds() {
        val error = "Die Seite konnte nicht geladen werden (Fehler 500)."
        // Turns the dummy error toggle on before any launch.
        getKoinInstance<UpdateDummyErrorPageStateUseCase>()(true)
        start().use {
            // Without FLAG_DEBUGGABLE the toggle shows nothing: the portal loads and the error
            // text is absent.
            it.awaitPage(portal)
            compose.onNodeWithText(error).assertDoesNotExist()
        }
        // FLAG_DEBUGGABLE is set on the application's info and app.onCreate() runs again, after
        // which the next launch must show the error text.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        app.onCreate()
        // The flag is cleared again even if the wait fails.
        try {
            start().use { awaitText(error) }
        } finally {
            app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        }
    }
}
