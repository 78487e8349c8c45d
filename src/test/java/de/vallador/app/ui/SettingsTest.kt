/*
 * Tests the settings sheet that opens over the logged-in tabs of MainActivity, together with its
 * web pages, developer screens and language choice. startLoggedIn picks the platform, logs in
 * through the repositories, runs an optional hook, then reruns the app's onCreate and launches.
 * The sheet is a window apart from the activity's, so webViews collects the roots of all windows
 * by reflection. awaitWebView moves the main looper on while it looks. The results are read back
 * from the Koin preferences, the backend's hit counts, the clipboard, the cookie store and
 * AppCompatDelegate's locales.
 */
package de.vallador.app.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isHeading
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.os.LocaleListCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import de.vallador.app.StandIn
import de.vallador.app.app.VallaDorApplication
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.WebsiteInterface
import de.vallador.backend.BackendStandIn
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.preferences.settings.SettingsPreference
import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.utils.getKoinInstance
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The settings sheet that the toolbar's profile icon opens in the tabs, and the screens it leads
 * to, from MainActivity on the real Koin graph against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The rule launches nothing itself. It finds the Compose tree of whichever activity
     * ActivityScenario has launched.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication() as VallaDorApplication
    private lateinit var backend: BackendStandIn
    /**
     * The base to which the tests append the page paths and the lang parameter.
     */
    private val platform = "https://lindgruen.vorteilsportal.example"

    @Before
    fun startOnTheStandIn() {
        backend = StandIn.start()
        pointAppAt(app, backend)
    }

    @After
    fun stopTheStandIn() {
        // Clears the app locales chosen in a test, so that the next test's app starts without
        // them.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        backend.stop()
    }

    /** Logged in on the stand-in's platform, the app starts on the tabs. */
    private fun startLoggedIn(beforeStart: () -> Unit = {}): ActivityScenario<MainActivity> {
        // The order matters: the onboarding flag and the login are stored first, then beforeStart
        // can change them. The app's onCreate reads them only after that, and the launch comes
        // last.
        getKoinInstance<OnboardingPreference>().onBoardingShown = true
        compose.offMain {
            selectPlatformFoundBy("lindgruen")
            assertTrue(logInTheSampleUser())
        }
        beforeStart()
        app.onCreate()
        // Returns once the tabs' Start text shows.
        return ActivityScenario.launch(MainActivity::class.java).also { awaitText("Start") }
    }

    private fun awaitText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun openSettings() {
        // More than one node carries this description, so the first one is tapped.
        compose.onAllNodesWithContentDescription("Einstellungen")[0].performClick()
        awaitText("Abmelden")
    }

    /** The web views of all windows, the sheet's own included. */
    private fun webViews(): List<WebView> {
        // WindowManagerGlobal's mViews holds the root view of each window. The sheet's window is
        // not under the activity's decor view, so searching that view alone would miss it.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val roots = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        fun find(view: View): List<WebView> = when (view) {
            is WebView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
            else -> emptyList()
        }
        return roots.flatMap { find(it as View) }
    }

    /** The sheet is a window of its own, which Robolectric lays out only as its clock moves on. */
    private fun awaitWebView(url: String): WebView {
        compose.waitUntil(5_000) {
            // Each look moves the main looper's clock on by 20 ms, which lets the sheet's window
            // lay itself out and load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            webViews().any { shadowOf(it).lastLoadedUrl == url }
        }
        // If more than one web view has loaded this URL, the first one found is returned.
        return webViews().first { shadowOf(it).lastLoadedUrl == url }
    }

    /** A build other than LIVE, which offers the developer options and feature toggles. */
    private fun asTestBuild() {
        // Called before startLoggedIn, whose app.onCreate then runs with the flag set.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
    }

    /**
     * single() fails unless exactly one node's text starts with the prefix. A node's several text
     * parts are joined with ", ".
     */
    private fun textStartingWith(prefix: String): String =
        compose.onAllNodes(hasTextStartingWith(prefix)).fetchSemanticsNodes().single()
            .config[SemanticsProperties.Text].joinToString()

    /**
     * A node matches if any of its Text entries starts with the prefix. A node without Text gives
     * an empty list and so never matches.
     */
    private fun hasTextStartingWith(prefix: String) =
        SemanticsMatcher("text starts with $prefix") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.startsWith(prefix) }
        }

    @Test
    fun theSheetOpensThePlatformsPagesInItselfAndLogsOut() {
        startLoggedIn().use {
            openSettings()
            // A LIVE build offers neither feature toggles nor developer options.
            compose.onNodeWithText("Funktionen").assertDoesNotExist()
            compose.onNodeWithText("Entwickleroptionen").assertDoesNotExist()
            compose.onNodeWithText("Meine Daten").performClick()
            val page = awaitWebView("$platform/account/id/1?lang=de")
            compose.onNode(hasText("Meine Daten") and isHeading()).assertExists()
            // The stored session cookie is set in CookieManager for the platform's address, where
            // the page can send it.
            assertTrue(CookieManager.getInstance().getCookie(platform).contains("PHPSESSID="))

            // An offer link on the page opens the offers tab in place of the sheet.
            val bridge = shadowOf(page).getJavascriptInterface("android_cbg3app_interface") as WebsiteInterface
            // The message is posted through the bridge, as a link on the page would post it.
            bridge.postMessage("openOffers")
            compose.waitUntil(5_000) {
                compose.onAllNodes(hasText("In der Nähe") and isHeading()).fetchSemanticsNodes().isNotEmpty()
            }
            // With the offers tab showing, the sheet and its logout are gone.
            compose.onNodeWithText("Abmelden").assertDoesNotExist()

            openSettings()
            compose.onNodeWithText("Abmelden").performClick()
            awaitText("Anmelden")
            // Logging out calls the backend's invalidate endpoint once and clears the stored login
            // token.
            assertEquals(1, backend.hits("/api/token/invalidate"))
            assertNull(getKoinInstance<UserPreference>().loginToken)
        }
    }

    @Test
    fun developerOptionsShowTheSessionCountingDownAndTheDummyErrorReachesThePages() {
        asTestBuild()
        startLoggedIn().use {
            openSettings()
            compose.onNodeWithText("Entwickleroptionen").performClick()
            val token = getKoinInstance<UserPreference>().loginToken!!
            // The developer screen shows the stored login token in full.
            awaitText(token)
            // The pattern expects a two-digit day, a month word without spaces, a four-digit year
            // and eight characters of digits and colons for the time.
            assertTrue(textStartingWith("Created: ").matches(Regex("Created: \\d\\d \\S+ \\d{4} [\\d:]{8}")))
            compose.onNodeWithText(getKoinInstance<UserPreference>().cookie!!).assertExists()
            compose.onNodeWithText("Mapp DMC Device Info ").assertExists()

            // The token lives an hour and the cookie a day, both counted down as time passes.
            compose.waitUntil(5_000) {
                // The token shows under an hour left once the countdown has ticked.
                textStartingWith("JWT Token Expires in: ").startsWith("JWT Token Expires in: 00:59:")
            }
            val tokenLeft = textStartingWith("JWT Token Expires in: ")
            assertTrue(textStartingWith("Web Cookie Expires in: ").startsWith("Web Cookie Expires in: 23:59:"))
            // Both clocks move on by 5 s, the looper's and the one that drives Compose. The
            // countdown text is fixed-width, so comparing the strings orders the times; "00:59:45"
            // < "00:59:50", for example.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            compose.mainClock.advanceTimeBy(5_000)
            assertTrue(textStartingWith("JWT Token Expires in: ") < tokenLeft)

            // The first row's copy button puts the whole token on the clipboard.
            compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("JWT Token")))[0].performClick()
            val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals(token, clipboard.primaryClip!!.getItemAt(0).text)
            compose.onNodeWithText(getKoinInstance<UserPreference>().refreshToken!!).assertExists()

            // This screen has a single toggle, which is scrolled into view before the tap.
            compose.onNode(isToggleable()).performScrollTo().performClick()
            compose.onNode(isToggleable()).assertIsOn()
            assertEquals(true, getKoinInstance<SettingsPreference>().dummyErrorPageState)
            val back = CBAccessibilityIdentifiers.General.MenuItems.BACK_BUTTON.fullIdentifier
            // Back leaves the developer screen, and the pages then show the dummy error.
            compose.onNode(hasTestTag(back)).performClick()
            awaitText("Die Seite konnte nicht geladen werden (Fehler 500).")
        }
    }

    @Test
    fun featureTogglesStoreTheQrButtonAndClearTheOnboarding() {
        asTestBuild()
        startLoggedIn().use {
            openSettings()
            compose.onNodeWithText("Funktionen").performClick()
            awaitText("Show QR Button")
            // The first toggle on this screen stores the QR button setting.
            compose.onNode(isToggleable()).performClick()
            compose.onNode(isToggleable()).assertIsOn()
            assertEquals(true, getKoinInstance<SettingsPreference>().showScanIcon)

            compose.onNodeWithText("Clear Onboarding Cache").performClick()
            // Polls until the onboarding flag is cleared.
            compose.waitUntil(5_000) { !getKoinInstance<OnboardingPreference>().onBoardingShown }
        }
        // A new launch after the logged-in scenario has closed shows the onboarding again.
        ActivityScenario.launch(MainActivity::class.java).use { awaitText("Überspringen") }
    }

    @Test
    fun aLanguageChosenInTheSheetBecomesTheAppsThePlatformSessionsAndThePagesOne() {
        startLoggedIn().use {
            // Opening the categories first gives a count of category requests, which the language
            // change has to raise.
            compose.onNodeWithTag(CBAccessibilityIdentifiers.General.MenuItems.CATEGORIES_BUTTON.fullIdentifier).performClick()
            awaitText("Essen & Trinken")
            val categoriesAsked = backend.hits("/api/platform/categories")
            openSettings()
            compose.onNodeWithText("Sprache wählen").performClick()
            compose.onNodeWithText("English").performClick()
            compose.onNodeWithText("Weiter").performClick()

            assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
            // The wait ends once the backend has stored a web language for this user.
            compose.waitUntil(5_000) { backend.webLanguage(StandIn.USER_1) != null }
            assertEquals("en", backend.webLanguage(StandIn.USER_1))

            // What the system does with the app's new language, which Robolectric's LocaleManager
            // only stores: the screen is recreated in it, with its state.
            RuntimeEnvironment.setQualifiers("+en")
            awaitText("Abmelden")
            // Back closes the sheet, and the categories are asked for again in the new language.
            Espresso.pressBack()
            compose.waitUntil(5_000) { backend.hits("/api/platform/categories") > categoriesAsked }
            openSettings()
            compose.onNodeWithText("Impressum").performScrollTo().performClick()
            awaitWebView("$platform/meta/imprint?lang=en")
        }
        // A later launch loads the platform's start page in English.
        ActivityScenario.launch(MainActivity::class.java).use { awaitWebView("$platform?lang=en") }
    }

    @Test
    fun theTabsAskOnceForALanguageWhenThePlatformLacksTheAppsOwn() {
        startLoggedIn {
            // The hook narrows the stored platform's languages to English before the app's
            // onCreate reads them.
            val users = getKoinInstance<UserPreference>()
            users.platformData = users.platformData!!.copy(languages = listOf("en"))
        }.use {
            awaitText("English")
            compose.onNodeWithText("Weiter").performClick()
            // After one answer the question does not come back, and the chosen language becomes
            // the app's.
            compose.onNodeWithText("English").assertDoesNotExist()
            assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        }
    }
}
