/*
 * Robolectric Compose tests of two settings pieces: the settings modal shown without a tab
 * controller, and the countdown value kept by rememberCountdownTimerState. Each test sets its
 * content on the one compose rule, which works only through the RuleChain built around it. The
 * countdown test moves time by idling the main looper and advancing the compose clock by the same
 * amount.
 */
package de.vallador.app.ui.settings

import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isHeading
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.vallador.app.AndroidKeyStoreStandIn
import de.vallador.app.ui.declaringComposeActivity
import de.vallador.app.ui.settings.developer.rememberCountdownTimerState
import de.vallador.app.ui.theme.AppTheme
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Parts of the settings on their own: the sheet outside the tabs and the developer options' countdown. */
@RunWith(RobolectricTestRunner::class)
class SettingsPartsTest {

    /**
     * Not annotated as a rule itself; it takes effect only through the RuleChain below, which is
     * handed this rule.
     */
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = declaringComposeActivity(compose)

    /** Where a toolbar shows it outside the tabs, e.g. on the login's consent page. */
    @Test
    fun outsideTheTabsThePagesOpenInTheSheetToo() {
        // Installed before setContent so it is in place when the modal first composes.
        AndroidKeyStoreStandIn.install()
        compose.setContent { AppTheme { SettingsModal(controller = null) {} } }
        compose.onNodeWithText("Datenschutz").performClick()
        // The link text stays on screen after the click, so the check adds isHeading to find the
        // opened page's heading and not the link.
        compose.onNode(hasText("Datenschutz") and isHeading()).assertExists()
    }

    @Test
    fun aCountdownStartsAgainFromEachNewExpiryEvenAfterANonPositiveOne() {
        // Starts non-positive: the state must report -1 unchanged, and a later positive value must
        // still start a fresh countdown.
        var initial by mutableLongStateOf(-1L)
        lateinit var remaining: MutableState<Long>
        compose.setContent { remaining = rememberCountdownTimerState(initial) }
        assertEquals(-1L, remaining.value)

        initial = 10_000L
        compose.waitForIdle()
        // The frames of the test clock take a few milliseconds off.
        assertTrue(remaining.value in 9_900L..10_000L)
        // Both clocks move three seconds, the looper for posted delays and the compose clock for
        // frames, so 9 900..10 000 minus 3 000 lands in 6 900..7 000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        compose.mainClock.advanceTimeBy(3_000)
        assertTrue(remaining.value in 6_900L..7_000L)
    }
}
