/*
 * Drives the login flow of MainActivity through its Compose tree, with the BackendStandIn
 * answering every request. Each test gets a fresh backend and a rebuilt app in @Before. Most tests
 * then call start, which can pick a platform through the repositories before launching the
 * activity. The tests find nodes by their text, and awaitText and awaitIdle poll for content that
 * arrives from the backend later. page, scanner and scanned stand in for the user on the web page,
 * the bridge and the QR scanner. Results are read back from the shared UserPreference through Koin
 * and from the backend's hit counts.
 */
package de.vallador.app.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.filter
import androidx.test.core.app.ActivityScenario
import com.google.zxing.client.android.Intents
import de.vallador.app.StandIn
import de.vallador.app.app.VallaDorApplication
import de.vallador.app.ui.login.platform.BarcodeCaptureActivity
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.WebsiteInterface
import de.vallador.backend.BackendStandIn
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.data.repository.PlatformRepository
import de.vallador.shared.generateMD5Hash
import de.vallador.shared.utils.getKoinInstance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The login screen from MainActivity, after the onboarding, on the real Koin graph against the
 * backend stand-in: platform search, QR code, FAQ, password and SAML login, consent, its dialogs.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * The empty rule launches no activity of its own. Each test launches MainActivity through
     * ActivityScenario, and the rule finds whatever Compose hierarchy is showing.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The same Application object serves the whole test, and pointAppAt runs its onCreate again so
     * that it reads the new settings.
     */
    private val app = RuntimeEnvironment.getApplication() as VallaDorApplication
    private lateinit var backend: BackendStandIn

    @Before
    fun startOnTheStandIn() {
        // The backend has to run first, because pointAppAt reads its base URL.
        backend = StandIn.start()
        // pointAppAt rebuilds the app, so the onboarding flag is set only afterwards. With the
        // flag set, the launched screen skips the onboarding pages.
        pointAppAt(app, backend)
        getKoinInstance<OnboardingPreference>().onBoardingShown = true
    }

    @After
    fun stopTheStandIn() {
        // Runs after every test, failed ones included, so each backend started in @Before is
        // stopped again.
        backend.stop()
    }

    /**
     * A getter rather than a stored value, so each read goes to the Koin instance that is current
     * at that moment.
     */
    private val user get() = getKoinInstance<UserPreference>()

    /** The login screen, with the platform found by [query] already chosen where one is given. */
    private fun start(query: String? = null): ActivityScenario<MainActivity> {
        // The platform is chosen before the launch, so MainActivity opens straight on its login
        // page. Without a query, the screen opens on the platform selection.
        if (query != null) compose.offMain { selectPlatformFoundBy(query) }
        // Waits for the first composition to settle before the test looks at any node.
        return ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }
    }

    /**
     * Polls rather than asserting once, because text such as the platform's texts only appears
     * after a backend answer. With substring = true, part of a node's text is enough to match.
     */
    private fun awaitText(text: String, substring: Boolean = false) =
        awaitIdle { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun awaitNoText(text: String, substring: Boolean = false) =
        awaitIdle { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    /**
     * hasText also matches a text field's label, so a field can be found by its label while it is
     * still empty.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * Requiring a click action keeps plain text with the same words from matching.
     */
    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

    /** Taps the node, once the screen has scrolled it into view. */
    private fun SemanticsNodeInteraction.tap() = performScrollTo().performClick()

    /**
     * performTextReplacement replaces the field's whole content, so text left from an earlier
     * attempt does not add up.
     */
    private fun logIn(email: String, password: String) {
        field("E-Mail").performTextReplacement(email)
        field("Passwort").performTextReplacement(password)
        button("Anmelden").tap()
    }

    /**
     * onActivity runs its block on the main thread and returns only afterwards, so the variable is
     * set before the !! reads it.
     */
    private fun ActivityScenario<MainActivity>.activity(): Activity {
        var activity: Activity? = null
        onActivity { activity = it }
        return activity!!
    }

    /** The intents that activities were started with since the last call. */
    private fun startedIntents(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** Waits, with the app's main thread idle between looks, until [condition] holds. */
    private fun awaitIdle(condition: () -> Boolean) {
        // Gives up after 20 s. If the condition already holds at the first look, the method
        // returns without sleeping.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            compose.waitForIdle()
            if (condition()) return
            // Once the deadline has passed, check throws an IllegalStateException with this
            // message, which fails the test.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // The pause between looks lets background work, such as requests to the backend, make
            // progress.
            Thread.sleep(50)
        }
    }

    /**
     * The URL that the shown web page loaded, and its bridge object, which the test calls as the
     * page's scripts would.
     */
    private fun ActivityScenario<MainActivity>.page(): Pair<String, WebsiteInterface> {
        // Searches depth-first from the given view. It returns the view itself if it is a WebView,
        // otherwise the first match among a group's children, and null for any other leaf view.
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        var webView: WebView? = null
        // A WebView can exist before it has loaded anything, and its lastLoadedUrl stays null
        // until loadUrl. So the loop waits for both the view and its first load.
        awaitIdle {
            onActivity { webView = find(it.window.decorView) }
            webView?.let { shadowOf(it).lastLoadedUrl } != null
        }
        // The bridge is the object that the screen registered under this JavaScript interface
        // name, cast to WebsiteInterface.
        return shadowOf(webView).lastLoadedUrl to shadowOf(webView).getJavascriptInterface("android_cbg3app_interface") as WebsiteInterface
    }

    /** The scanner that the screen started last. */
    private fun ActivityScenario<MainActivity>.scanner(): Intent {
        // nextStartedActivityForResult takes the request off the queue, so each call uses up one
        // start of the scanner. Asserting the component makes a tap that started some other screen
        // fail here.
        val request = shadowOf(activity()).nextStartedActivityForResult
        assertEquals(ComponentName(app, BarcodeCaptureActivity::class.java), request.intent.component)
        return request.intent
    }

    /** The scanner's answer, [contents], as zxing's capture activity hands it back. */
    private fun ActivityScenario<MainActivity>.scanned(contents: String) {
        // Hands back RESULT_OK with the Intents.Scan.RESULT extra for the request that scanner()
        // takes. Each scanned() call therefore needs a scanner start before it.
        shadowOf(activity()).receiveResult(scanner(), Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, contents))
        compose.waitForIdle()
    }

    /**
     * Matches the selection screen's own scan link by its test tag.
     */
    private val scanLink = hasTestTag(CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SCAN_QR_BUTTON.fullIdentifier)
    /**
     * The FAQ's button and the selection's link can both carry this text. Excluding the tagged
     * link leaves only the FAQ's button, and the getter looks the node up again on each use.
     */
    private val faqScanButton get() = compose.onNode(hasText("QR-Code scannen") and hasClickAction() and !scanLink)

    @Test
    fun theSearchListsMatchingPlatformsAndAPickedOneShowsItsLoginPage() {
        start().use {
            // The search field is opened through its placeholder's content description and is then
            // the only node that takes text.
            compose.onNodeWithContentDescription("z. B. platform.example").performClick()
            val search = compose.onNode(hasSetTextAction())
            // Two characters are below the minimum, so a hint shows instead of a list.
            search.performTextReplacement("de")
            awaitText("Geben Sie mindestens drei Zeichen", substring = true)

            // Three characters start a search. This one lists two platforms and leaves out the
            // third, which the later query finds.
            search.performTextReplacement("dem")
            awaitText("Seewind Akademie")
            compose.onNodeWithText("Nordlys Akademie").assertExists()
            compose.onNodeWithText("Lindgrün Energie").assertDoesNotExist()

            // A query that matches nothing shows a notice that repeats the query.
            search.performTextReplacement("xyz")
            awaitText("Keine Plattform zu xyz gefunden", substring = true)

            search.performTextReplacement("lindgr")
            awaitText("Lindgrün Energie")
            compose.onNodeWithText("Lindgrün Energie").performClick()
            // The info, the texts in the app's language and the teaser brands.
            awaitText("Willkommen bei Lindgrün Energie")
            awaitText("Willkommen bei Lindgrün")
            awaitText("Radhaus Weidenbrück")
            field("E-Mail").assertExists()
            // The languages come from the platform info that the pick loads, and they end up in
            // UserPreference.
            assertEquals(listOf("de", "en"), user.platformData!!.languages)
        }
    }

    @Test
    fun aScannedCodeSelectsItsPlatformAndAnUnknownOneIsRefused() {
        start().use {
            // The scan link opens the FAQ, and the FAQ's button starts the scanner that scanned()
            // answers.
            compose.onNode(scanLink).performClick()
            faqScanButton.performClick()
            it.scanned("https://unbekannt.example/login")
            // An unknown code is refused with a toast, and no platform is stored.
            awaitIdle { ShadowToast.getTextOfLatestToast() == "Dieser QR-Code gehört zu keiner Plattform." }
            assertNull(user.platformData)

            faqScanButton.performClick()
            it.scanned("https://seewind-akademie.vorteilsportal.example/login")
            awaitText("Willkommen bei Seewind Akademie")
            // The stored url is the code's host alone, without scheme or path.
            assertEquals("seewind-akademie.vorteilsportal.example", user.platformData!!.url)
        }
    }

    @Test
    fun theFaqSectionsOpenAndCloseAndItsScanButtonAndLinksOpenTheirActivities() {
        start().use {
            // The selection's scan link opens the FAQ at its section on the QR code.
            compose.onNode(scanLink).performClick()
            awaitText("Viele Plattformen zeigen einen QR-Code", substring = true)
            // The FAQ list is found as the node that can scroll to a child.
            val faq = compose.onNode(hasScrollToNodeAction())
            faq.performScrollToNode(hasText("QR-Code scannen"))
            faqScanButton.performClick()
            // Asserts that the button started the scanner, and takes that request off the queue.
            it.scanner()

            // While that section is open, the list keeps it in view; closed, the others can be read.
            compose.onNodeWithContentDescription("Wie nutze ich den QR-Code?", substring = true).performClick()
            awaitNoText("Viele Plattformen zeigen einen QR-Code", substring = true)
            faq.performScrollToNode(hasContentDescription("Was bietet mir die App?", substring = true))
            val first = compose.onNodeWithContentDescription("Was bietet mir die App?", substring = true)
            first.performClick()
            awaitText("Die App bringt die Angebote", substring = true)
            first.performClick()
            awaitNoText("Die App bringt die Angebote", substring = true)

            // Clears the intents started so far, so the single() below sees only the Impressum
            // link.
            startedIntents()
            faq.performScrollToNode(hasText("Impressum"))
            compose.onNodeWithText("Impressum").performClick()
            val opened = startedIntents().single()
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(Uri.parse("https://portal.example/impressum"), opened.data)
        }
    }

    @Test
    fun aPasswordLoginChecksTheEmailRefusesAWrongPasswordAndStoresTheSession() {
        start("lindgruen").use {
            // The platform's texts load after the screen opens and push the fields down.
            awaitText("Willkommen bei Lindgrün")
            // An incomplete address is flagged once the focus moves on to the password field.
            field("E-Mail").performTextReplacement("jana.berg@")
            field("Passwort").tap()
            awaitText("Bitte prüfen Sie Ihre Eingabe.")

            logIn("jana.berg@lindgruen.example", "radweg-42")
            awaitText("E-Mail-Adresse oder Passwort ist falsch.")
            // A refused login stores neither a session nor the consent of a platform without a disclaimer.
            assertNull(user.loginToken)
            assertNull(user.consent)

            // This attempt differs from the refused one only in the case of the password's first
            // letter, and the backend lets it in. The screen then moves on to the tabs, whose
            // Start entry the wait finds.
            logIn("jana.berg@lindgruen.example", "Radweg-42")
            awaitText("Start")
            assertNotNull(user.loginToken)
            assertNotNull(user.refreshToken)
            // The session cookie is stored with its name, as a header value would carry it.
            assertTrue(user.cookie!!.startsWith("PHPSESSID="))
            assertEquals(true, user.consent)
        }
    }

    @Test
    fun anExpiredLoginTokenIsRefreshedThroughTheRefreshEndpoint() {
        // Logs in without the UI, so no activity is launched in this test.
        compose.offMain {
            selectPlatformFoundBy("lindgruen")
            assertTrue(logInTheSampleUser())
        }
        val expired = user.loginToken
        // Moves the backend's clock two hours on, which leaves the stored login token expired.
        backend.passTime(2 * 3600)
        // Any authorised request now goes through the refresh first. The result shows that the
        // request itself still succeeds.
        compose.offMain { assertEquals(2, getKoinInstance<PlatformRepository>().requestGetPlatformCategories().size) }
        // The refresh endpoint is hit exactly once, and a new token replaces the old one.
        assertEquals(1, backend.hits("/api/token/refresh"))
        assertNotEquals(expired, user.loginToken)
    }

    @Test
    fun aSamlLoginTakesUidAndHashFromTheConsentPageAndARefusedOneShowsItsDialog() {
        start("hafenkante").use {
            // On this platform the button opens the platform's web page rather than checking
            // fields.
            button("Anmelden").tap()
            // var, so the second round below can replace the bridge after the button is tapped
            // again.
            var (url, page) = it.page()
            assertEquals("https://hafenkante.vorteilsportal.example?lang=de", url)
            // The test posts messages as the page's scripts would: first the uid and hash, then
            // the consent.
            page.postMessage("samlToken:{\"uid\":\"hk-40917\",\"hash\":\"0000\"}")
            page.postMessage("consent")
            // This first uid and hash are refused by the backend, and the failure dialog shows.
            awaitText("Anmeldung fehlgeschlagen")
            button("OK").performClick()
            assertNull(user.loginToken)

            button("Anmelden").tap()
            page = it.page().second
            // The second hash is accepted, and the login completes once the consent follows.
            page.postMessage("samlToken:{\"uid\":\"hk-40917\",\"hash\":\"3b9e51d07c2fa468e1d5\"}")
            page.postMessage("consent")
            awaitText("Start")
            assertEquals(true, user.consent)
            // The backend records the consent under the identifier that this check asks for.
            assertTrue(backend.hasConsented("e42a9d17c03b5f86"))
        }
    }

    @Test
    fun theDisclaimerOfAPlatformGoesBackToTheSelectionOnCancelAndIsStoredOnAccept() {
        start("seewind").use {
            logIn("ole.hansen@seewind.example", "Kielwasser-7")
            // After a password login, this platform shows its disclaimer page before the tabs, and
            // consent stays unset until it is answered.
            val (url, page) = it.page()
            assertEquals("https://seewind-akademie.vorteilsportal.example/home?lang=de", url)
            assertNull(user.consent)
            // Dismissing the page drops the chosen platform and returns to the selection.
            page.dismiss()
            awaitText("Willkommen")
            assertNull(user.platformData)
        }
        // The second launch picks the platform again and reaches the disclaimer page without a new
        // login. Accepting it through the consent message opens the tabs and stores the consent.
        start("seewind").use {
            it.page().second.postMessage("consent")
            awaitText("Start")
            assertEquals(true, user.consent)
        }
    }

    @Test
    fun forgotPasswordRegisterAndSupportHandOnTheirIntents() {
        start("seewind").use {
            // Clears older intents before the links are tapped.
            startedIntents()
            compose.onNodeWithText("Passwort vergessen?").tap()
            // Each link first shows a dialog, and only its Zur Plattform button starts the VIEW
            // intent. The intent's URL carries the app's language.
            button("Zur Plattform").performClick()
            assertEquals(Uri.parse("https://seewind-akademie.vorteilsportal.example/login?lang=de"), startedIntents().single().data)

            // The register link is the first clickable child of the text node that starts with
            // this phrase.
            compose.onNodeWithText("Noch kein Konto", substring = true).performScrollTo()
                .onChildren().filter(hasClickAction()).onFirst().performClick()
            button("Zur Plattform").performClick()
            assertEquals(Uri.parse("https://seewind-akademie.vorteilsportal.example/registrierung?lang=de"), startedIntents().single().data)

            // A mail app is there; after three refused logins the screen offers the support.
            val mail = ComponentName("mail.example", "mail.example.Compose")
            // An activity with a mailto SENDTO filter lets the screen's mail intent resolve in
            // Robolectric's package manager.
            shadowOf(app.packageManager).addActivityIfNotPresent(mail)
            shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("mailto")
            })
            // Each login is awaited: while one runs, the progress overlay takes the taps.
            repeat(3) {
                logIn("ole.hansen@seewind.example", "falsch")
                // The wait ends once no indeterminate progress indicator is left, that is, once
                // the refused login has finished.
                awaitIdle { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
            }
            awaitText("Probleme bei der Anmeldung?")
            button("Support kontaktieren").performClick()
            val mailIntent = startedIntents().single()
            assertEquals(Intent.ACTION_SENDTO, mailIntent.action)
            // The mail goes to the support address, which is passed as a one-element array.
            assertEquals(listOf("support@portal.example"), mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
            val body = mailIntent.getStringExtra(Intent.EXTRA_TEXT)!!
            // The block runs from the first "+++" to the end of the last "---"; the + 3 keeps
            // those three characters in it.
            val block = body.substring(body.indexOf("+++"), body.lastIndexOf("---") + 3)
            assertTrue(block.contains("ole.hansen@seewind.example") && block.contains("seewind-akademie.vorteilsportal.example"))
            // The body's last line is the block run through generateMD5Hash with the app's
            // identifier as argument.
            assertTrue(body.endsWith("\n" + block.generateMD5Hash("Android/de.vallador.app")))
        }
    }

    @Test
    fun aPlatformWithoutTheAppsLanguageShowsTheNoticeAndBackLeadsToTheSelection() {
        // This platform lacks the app's language, so a notice shows in place of the login.
        start("nordlys").use {
            awaitText("Sprache nicht verfügbar")
            // Going back drops the chosen platform and shows the selection again.
            button("Zurück").performClick()
            awaitText("Willkommen")
            assertNull(user.platformData)
        }
        // A platform that has the app's language shows no notice. Its own link back to the
        // selection also clears the chosen platform.
        start("lindgruen").use {
            awaitText("Willkommen bei Lindgrün")
            compose.onNodeWithText("Sprache nicht verfügbar").assertDoesNotExist()
            compose.onNodeWithText("Andere Plattform wählen").tap()
            awaitText("Willkommen")
            assertNull(user.platformData)
        }
    }
}
