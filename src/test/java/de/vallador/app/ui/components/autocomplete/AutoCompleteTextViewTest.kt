/*
 * Shows AutoCompleteTextView with its query and predictions held in mutable state, so the test can
 * change them between assertions and let recomposition show each stage. With the query "ab" the
 * initial hint shows, with "abc" and no predictions the no-results title, and once predictions are
 * set a click on one reports that string through onItemClick.
 */
package de.vallador.app.ui.components.autocomplete

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.vallador.app.ui.declaringComposeActivity
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.PlatformSelection.SearchScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AutoCompleteTextViewTest {

    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = declaringComposeActivity(compose)

    @Test
    fun showsTheHintUntilThreeCharactersThenNoResultsOrThePredictionsToPick() {
        val query = mutableStateOf("ab")
        val predictions = mutableStateOf(emptyList<String>())
        val picked = mutableListOf<String>()
        compose.setContent {
            AppTheme {
                AutoCompleteTextView(
                    modifier = Modifier.fillMaxSize(),
                    query = query.value,
                    queryLabel = "Platform",
                    contentDescriptionLabel = "Search",
                    autoFocus = false,
                    predictions = predictions.value,
                    onItemClick = { picked += it },
                    itemContent = { Text(it) },
                )
            }
        }
        // useUnmergedTree finds the tagged node even where a parent merges its semantics.
        compose.onNodeWithTag(SearchScreen.INITIAL_TEXT.fullIdentifier, useUnmergedTree = true).assertIsDisplayed()

        // Three characters with no predictions must show the no-results title; the finder syncs
        // the UI first, so the state change is composed before the check.
        query.value = "abc"
        compose.onNodeWithTag(SearchScreen.NO_RESULTS_TITLE.fullIdentifier, useUnmergedTree = true).assertIsDisplayed()

        predictions.value = listOf("Platform 1", "Platform 2")
        compose.onNodeWithText("Platform 2").performClick()
        // Exactly one pick, carrying the clicked text.
        assertEquals(listOf("Platform 2"), picked)
    }
}
