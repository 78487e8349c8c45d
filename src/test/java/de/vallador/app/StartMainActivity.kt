package de.vallador.app

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import de.vallador.app.app.VallaDorApplication
import de.vallador.app.ui.MainActivity
import de.vallador.app.ui.logInTheSampleUser
import de.vallador.app.ui.pointAppAt
import de.vallador.app.ui.selectPlatformFoundBy
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.repository.UserRepository
import de.vallador.shared.domain.GetPlatformInfoUsecase
import de.vallador.shared.utils.getKoinInstance
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the Compose app under Robolectric, not a test of the build: the backend stand-in, then
 * MainActivity on it. Prints the texts of the screen it settles on and writes a PNG of it. Run by
 * name, see the README: `-Dtest=StartMainActivity`, with `-Dstart.onboarded=true` for a user who
 * has seen the onboarding, `-Dstart.platform=QUERY` for the platform that the search finds first
 * already chosen, `-Dstart.loggedIn=true` for one with a stored login (the stand-in's sample
 * user), and `-Dstart.png=FILE`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartMainActivity {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as VallaDorApplication
        val backend = StandIn.start()
        println("backend stand-in on " + backend.baseUrl())
        pointAppAt(app, backend)
        val loggedIn = java.lang.Boolean.getBoolean("start.loggedIn")
        getKoinInstance<OnboardingPreference>().onBoardingShown = loggedIn || java.lang.Boolean.getBoolean("start.onboarded")
        System.getProperty("start.platform")?.let { query ->
            runBlocking {
                val users = getKoinInstance<UserRepository>()
                users.onPlatformSelected(users.searchPlatform(query).first())
                getKoinInstance<GetPlatformInfoUsecase>()()
            }
        }
        if (loggedIn) {
            // Off the main thread, which keeps going meanwhile; the app then starts with the login.
            val login = Executors.newSingleThreadExecutor().submit<Boolean> {
                runBlocking {
                    selectPlatformFoundBy("lindgruen")
                    logInTheSampleUser()
                }
            }
            while (!login.isDone) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            check(login.get()) { "the stand-in refused the sample login" }
            app.onCreate()
        }

        // A page that never loads here keeps its progress bar running: frames come only as the
        // clock moves, else idling would never end.
        ShadowChoreographer.setPaused(true)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Real time passes too, for the platform's page that the backend sends meanwhile.
        repeat(20) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        println("screen: " + screen.javaClass.name)
        composeRoots(screen.window.decorView).forEach { print(it.semanticsOwner.unmergedRootSemanticsNode, "  ") }
        StartSetupActivity.writePng(screen, "target/main-activity.png")
        backend.stop()
    }

    private fun composeRoots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts on the screen, in semantics order. */
    private fun print(node: SemanticsNode, indent: String) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(indent + it) }
        node.children.forEach { print(it, indent) }
    }
}
