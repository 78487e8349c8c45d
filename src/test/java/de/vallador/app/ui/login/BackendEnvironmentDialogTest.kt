/*
 * Shows BackendEnvironmentDialog alone, enters a backend and a platform domain and confirms them.
 * It then calls app.onCreate() and searches for a platform through the UserRepository from Koin,
 * which must reach the backend started by StandIn.start(). Last it chooses production and checks
 * the devmode shared preferences: only the environment name is stored and the custom configuration
 * key is absent.
 */
package de.vallador.app.ui.login

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import de.vallador.app.AndroidKeyStoreStandIn
import de.vallador.app.StandIn
import de.vallador.app.app.VallaDorApplication
import de.vallador.app.ui.declaringComposeActivity
import de.vallador.app.ui.theme.AppTheme
import de.vallador.shared.data.repository.UserRepository
import de.vallador.shared.utils.getKoinInstance
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The developer backend settings, which nothing in the app opens, shown on their own. */
@RunWith(RobolectricTestRunner::class)
class BackendEnvironmentDialogTest {

    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = declaringComposeActivity(compose)

    private val app = RuntimeEnvironment.getApplication() as VallaDorApplication

    @Test
    fun customUrlsAreStoredForTheStartAndAnEnvironmentsOwnReplaceThem() {
        // Installed before the dialog or app start runs.
        AndroidKeyStoreStandIn.install()
        val backend = StandIn.start()
        try {
            var dismissed = false
            compose.setContent { AppTheme { BackendEnvironmentDialog { dismissed = true } } }
            compose.onNode(hasSetTextAction() and hasText("Backend Domain (eg. staging.backend.example)"))
                .performTextReplacement(" ${backend.baseUrl().removeSuffix("/")} ")
            compose.onNode(hasSetTextAction() and hasText("Platform Domain (eg. staging.platform.example)"))
                .performTextReplacement("vorteilsportal.example;")
            compose.onNodeWithText("Ok").performClick()

            // The start reads them: the shared module asks the stand-in.
            app.onCreate()
            val found = runBlocking { getKoinInstance<UserRepository>().searchPlatform("lindgruen") }
            // single() also requires exactly one platform in the result.
            assertEquals("lindgruen.vorteilsportal.example", found.single().url)

            // The production defaults are stored by their environment alone.
            compose.onNodeWithText("Use Production").performClick()
            compose.onNodeWithText("Ok").performClick()
            val devMode = app.getSharedPreferences("devmode", Context.MODE_PRIVATE)
            assertEquals("production", devMode.getString("keyEnvironment", null))
            assertFalse(devMode.contains("keyCustomApiConfig"))
            // The callback never ran, so neither Ok click dismissed the dialog.
            assertFalse(dismissed)
        } finally {
            // Stops the backend even when an assertion fails, since this class has no @After.
            backend.stop()
        }
    }
}
