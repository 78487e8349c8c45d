package de.vallador.app.ui.onboarding

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.vallador.app.ui.declaringComposeActivity
import de.vallador.app.ui.theme.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingPageTest {

    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = declaringComposeActivity(compose)

    @Test
    fun skipLeavesTheIntroForTheNotificationStepWhoseButtonAsksForThePermission() {
        var notificationRequests = 0
        compose.setContent {
            AppTheme { OnboardingPage({ notificationRequests++ }, {}, null, null) }
        }
        compose.onNodeWithText("Ihre Vorteile").assertIsDisplayed()

        compose.onNodeWithText("Überspringen").performClick()
        compose.onNodeWithText("Erinnerungen").assertIsDisplayed()
        compose.onNodeWithText("Überspringen").assertDoesNotExist()

        compose.onNodeWithText("Benachrichtigungen aktivieren").performClick()
        assertEquals(1, notificationRequests)
    }
}
