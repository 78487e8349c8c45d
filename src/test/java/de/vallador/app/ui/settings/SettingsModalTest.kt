package de.vallador.app.ui.settings

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isHeading
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.vallador.app.AndroidKeyStoreStandIn
import de.vallador.app.ui.declaringComposeActivity
import de.vallador.app.ui.theme.AppTheme
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings sheet where a toolbar shows it outside the tabs, e.g. on the login's consent page. */
@RunWith(RobolectricTestRunner::class)
class SettingsModalTest {

    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = declaringComposeActivity(compose)

    @Test
    fun outsideTheTabsThePagesOpenInTheSheetToo() {
        AndroidKeyStoreStandIn.install()
        compose.setContent { AppTheme { SettingsModal(controller = null) {} } }
        compose.onNodeWithText("Datenschutz").performClick()
        compose.onNode(hasText("Datenschutz") and isHeading()).assertExists()
    }
}
