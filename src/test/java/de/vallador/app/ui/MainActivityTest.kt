/*
 * Tests the first screens of MainActivity, together with the permission steps and colours of the
 * onboarding, against the BackendStandIn. The helpers at the end of the file are shared with the
 * other test classes. pointAppAt writes the developer backend settings and reruns the app's
 * onCreate. selectPlatformFoundBy and logInTheSampleUser change the stored platform and login
 * through the Koin repositories. Stored state is read only when the app's onCreate runs, so tests
 * change preferences, then call app.onCreate(), then launch. statusBarColor, pixel and answer
 * reach into the running activity through onActivity to read its colours or to answer its
 * permission requests.
 */
package de.vallador.app.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.gson.Gson
import com.melrerel.Melrerel
import de.vallador.app.AndroidKeyStoreStandIn
import de.vallador.app.StandIn
import de.vallador.app.app.VallaDorApplication
import de.vallador.backend.BackendStandIn
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.repository.UserRepository
import de.vallador.shared.domain.GetPlatformInfoUsecase
import de.vallador.shared.utils.getKoinInstance
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * The Compose app from its launcher, MainActivity, on the real Koin graph that VallaDorApplication
 * starts, pointed at the backend stand-in by the developer backend settings.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    /**
     * The rule launches nothing itself. It finds the Compose tree of whichever activity
     * ActivityScenario has launched.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication() as VallaDorApplication
    private lateinit var backend: BackendStandIn

    @Before
    fun startOnTheStandIn() {
        backend = StandIn.start()
        pointAppAt(app, backend)
    }

    @After
    fun stopTheStandIn() {
        backend.stop()
    }

    /**
     * Waits for the first composition before the test looks at any node.
     */
    private fun start(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }

    /**
     * Both wrappers run their suspend helper through compose.offMain.
     */
    private fun selectPlatform() = compose.offMain { selectPlatformFoundBy("lindgruen") }

    private fun logIn() = compose.offMain { assertTrue(logInTheSampleUser()) }

    /**
     * waitUntil fails the test if no node with this text appears within 5 s.
     */
    private fun awaitText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The platform's design arrives from the backend after the start. */
    private fun ActivityScenario<MainActivity>.awaitStatusBar(color: Color) {
        // runCatching swallows the wait's timeout, so that the assertEquals below fails with the
        // expected and the actual colour instead.
        runCatching { compose.waitUntil(5_000) { statusBarColor() == color.toArgb() } }
        assertEquals(color.toArgb(), statusBarColor())
    }

    private fun ActivityScenario<MainActivity>.statusBarColor(): Int {
        // onActivity runs its block on the main thread and returns afterwards, so the colour is
        // set before it is returned.
        var color = 0
        onActivity { color = it.window.statusBarColor }
        return color
    }

    /** The colour that the window draws at x, y. */
    private fun ActivityScenario<MainActivity>.pixel(x: Int, y: Int): Int {
        var color = 0
        onActivity {
            val root = it.window.decorView
            // The bitmap takes the decor view's current size, so the view has to be laid out by
            // then. The native graphics mode on the class lets draw put real pixels into it.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // getPixel throws if x or y lie outside the bitmap.
            color = bitmap.getPixel(x, y)
        }
        return color
    }

    /** Answers the permission request that the screen made last, as the user would. */
    private fun ActivityScenario<MainActivity>.answer(granted: Boolean, vararg permissions: String) {
        onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(permissions, request.requestedPermissions)
            // Granted permissions are also recorded in the app's shadow, so later permission
            // checks see them.
            if (granted) shadowOf(app).grantPermissions(*permissions)
            // Android ends the pending request so; a request made while one is pending gets no answer.
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // Every permission gets the same result. Two denied location permissions, for example,
            // arrive as [DENIED, DENIED].
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(permissions.size) { result })
        }
        // Lets the screen recompose after its result callback.
        compose.waitForIdle()
    }

    @Test
    fun theFirstScreenFollowsTheStoredLoginAndOnboardingInThePlatformsColours() {
        // With nothing stored, the app starts on the onboarding, whose skip button shows.
        start().use { compose.onNodeWithText("Überspringen").assertExists() }

        // Marks the onboarding as seen and picks a platform. onCreate then makes the app read this
        // state before the next launch.
        getKoinInstance<OnboardingPreference>().onBoardingShown = true
        selectPlatform()
        app.onCreate()
        start().use {
            awaitText("Anmelden")
            // The login screen's bars take the platform's header colour.
            it.awaitStatusBar(Color(0xFFE3EFE6))
        }

        // The login is stored first and picked up only by the following onCreate and launch.
        logIn()
        app.onCreate()
        start().use {
            awaitText("Start")
            awaitText("Lindgrün")
            // The tabs take a second colour for the bars, distinct from the login screen's.
            it.awaitStatusBar(Color(0xFF3C8D5A))
            // The toolbar of the tabs is drawn in the platform's header colour.
            assertEquals(Color(0xFFE3EFE6).toArgb(), it.pixel(4, 4))
        }
    }

    @Test
    fun aLoginWhileTheLoginScreenShowsOpensTheTabsInTheirBarColour() {
        getKoinInstance<OnboardingPreference>().onBoardingShown = true
        selectPlatform()
        app.onCreate()
        start().use {
            it.awaitStatusBar(Color(0xFFE3EFE6))
            // Here the login happens while the login screen is showing, and the bars change
            // without a relaunch.
            logIn()
            awaitText("Start")
            it.awaitStatusBar(Color(0xFF3C8D5A))
        }
    }

    @Test
    fun aRecreatedActivityShowsItsScreenAgain() {
        start().use {
            // After recreation, the same onboarding screen shows again.
            it.recreate()
            compose.waitForIdle()
            compose.onNodeWithText("Überspringen").assertExists()
        }
    }

    @Test
    fun theOnboardingAsksForNotificationsAndLocationThenOpensTheLogin() {
        start().use {
            compose.onNodeWithText("Ihre Vorteile").assertExists()
            compose.onNodeWithText("Überspringen").performClick()

            compose.onNodeWithText("Benachrichtigungen aktivieren").performClick()
            // Granting notifications turns push on.
            it.answer(true, Manifest.permission.POST_NOTIFICATIONS)
            assertTrue(Melrerel.instance().isPushEnabled)

            compose.onNodeWithText("Standort verwenden").performClick()
            // Location asks for both the fine and the coarse permission in one request.
            it.answer(true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

            // When the last step is done, the login flow opens and the onboarding counts as seen.
            awaitText("Willkommen")
            assertTrue(getKoinInstance<OnboardingPreference>().onBoardingShown)
        }
    }

    @Test
    fun deniedPermissionsLeavePushOffAndEachStepTellsWhereToTurnThemOn() {
        start().use {
            compose.onNodeWithText("Überspringen").performClick()
            compose.onNodeWithText("Benachrichtigungen aktivieren").performClick()
            it.answer(false, Manifest.permission.POST_NOTIFICATIONS)
            // A denied notification request leaves push off, and the step shows a notice that can
            // be tapped.
            assertFalse(Melrerel.instance().isPushEnabled)
            compose.onNodeWithText("Benachrichtigungen sind in den Einstellungen ausgeschaltet.").performClick()

            compose.onNodeWithText("Standort verwenden").performClick()
            it.answer(false, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            compose.onNodeWithText("Der Standort ist in den Einstellungen ausgeschaltet.").performClick()
            awaitText("Willkommen")
            assertTrue(getKoinInstance<OnboardingPreference>().onBoardingShown)
        }
    }
}

/**
 * Points the app at [backend] through the developer backend settings and starts it anew, on the
 * key store stand-in and with push off, as on a new install.
 */
fun pointAppAt(app: VallaDorApplication, backend: BackendStandIn) {
    // The key store is installed before onCreate, which runs at the end.
    AndroidKeyStoreStandIn.install()
    Melrerel.instance().isPushEnabled = false
    // commit rather than apply, so the settings are written before onCreate reads them.
    app.getSharedPreferences("devmode", Context.MODE_PRIVATE).edit()
        .putString("keyEnvironment", "staging")
        .putString("keyCustomApiConfig", Gson().toJson(UrlsConfig(backend.baseUrl().removeSuffix("/"), "vorteilsportal.example")))
        .commit()
    app.onCreate()
}

/** Chooses the platform that the search finds for [query], with its info, as the login screen does. */
suspend fun selectPlatformFoundBy(query: String) {
    val users = getKoinInstance<UserRepository>()
    // single() throws unless the search finds exactly one platform, so the query must match one
    // platform only.
    users.onPlatformSelected(users.searchPlatform(query).single())
    // Invokes the use case through its invoke operator, which loads the chosen platform's info, as
    // a pick on the login screen does.
    getKoinInstance<GetPlatformInfoUsecase>()()
}

/** The stand-in's sample user logs in on the chosen platform; true when the stand-in lets her in. */
suspend fun logInTheSampleUser(): Boolean {
    val users = getKoinInstance<UserRepository>()
    // platformDataFlow must already hold a platform, or the !! throws, so selectPlatformFoundBy
    // goes first. The first element of the returned pair is the success flag.
    return users.login("jana.berg@lindgruen.example", "Radweg-42", users.platformDataFlow.value!!).first
}
