package de.vallador.app.ui.components.autocomplete

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.PlatformSelection.SearchScreen
import org.junit.Assert.assertEquals
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutoCompleteTextViewTest {

    private val compose = createComposeRule()

    // The library manifests are not merged, so the activity that the rule starts is declared here.
    @get:Rule
    val rules: RuleChain =
        RuleChain.outerRule(
            object : ExternalResource() {
                override fun before() {
                    val context = ApplicationProvider.getApplicationContext<Application>()
                    val activity = ComponentName(context, ComponentActivity::class.java)
                    shadowOf(context.packageManager).addActivityIfNotPresent(activity)
                    shadowOf(context.packageManager).addIntentFilterForActivity(
                        activity,
                        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
                    )
                }
            },
        ).around(compose)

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
        compose.onNodeWithTag(SearchScreen.INITIAL_TEXT.fullIdentifier, useUnmergedTree = true).assertIsDisplayed()

        query.value = "abc"
        compose.onNodeWithTag(SearchScreen.NO_RESULTS_TITLE.fullIdentifier, useUnmergedTree = true).assertIsDisplayed()

        predictions.value = listOf("Platform 1", "Platform 2")
        compose.onNodeWithText("Platform 2").performClick()
        assertEquals(listOf("Platform 2"), picked)
    }
}
