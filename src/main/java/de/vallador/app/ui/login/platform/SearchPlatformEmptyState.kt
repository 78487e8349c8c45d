/*
 * Shows the empty state of the platform search screen: a full-width illustration above a centred
 * explanatory message rendered as Markdown. The message comes from a string resource filled with
 * portal names, and both the image and the text carry test tags for UI tests. The caller's
 * modifier is applied first, so callers control size and placement.
 */
package de.vallador.app.ui.login.platform

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

import dev.jeziellago.compose.markdowntext.MarkdownText

@Composable
fun SearchPlatformEmptyState(modifier: Modifier = Modifier) {
    // The background is applied outside the scroll modifier, so it fills the visible area while
    // the image and text scroll when they are taller than the screen.
    Column(
        modifier = modifier
            .background(AppTheme.colors.onPrimary)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The illustration is decorative, so its null content description keeps screen readers
        // from announcing it.
        Image(
            painter = painterResource(R.drawable.ic_search_empty),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .padding(horizontal = 20.dp)
                .semantics(mergeDescendants = false) {
                    this.testTag = CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.INITIAL_IMAGE.fullIdentifier
                },
            // So we preserve aspect ratio
            contentScale = ContentScale.FillWidth
        )
        // The resource is chosen by whether the second portal name is empty: the plain message
        // takes one argument, the association message takes two.
        val explanationText: String =
            when ("partner-agreements.example".isEmpty()) {
                true -> {
                    stringResource(
                        R.string.msg_platform_search_empty,
                        "benefits-portal.example",
                    )
                }
                // The tested literal is not empty, so this two-argument message is the one shown.
                false -> {
                    stringResource(
                        R.string.msg_platform_search_empty_association,
                        "benefits-portal.example"
                        ,
                        "partner-agreements.example"
                    )
                }
            }
        // The padding comes after the semantics modifier, so the tagged node's bounds include the
        // 40 dp side insets; link handling and auto-linking are switched off.
        MarkdownText(
            markdown = explanationText,
            modifier = Modifier
                .fillMaxWidth()
                .semantics(mergeDescendants = false) {
                    this.testTag = CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.INITIAL_TEXT.fullIdentifier
                }
                .padding(horizontal = 40.dp),
            style = AppTheme.typography.body.copy(textAlign = TextAlign.Center),
            disableLinkMovementMethod = true,
            linkifyMask = 0,
        )
    }
}

/**
 * Wraps the component in the app theme so the AppTheme colours and typography resolve in previews.
 */
@RealDevicePreviews
@Composable
private fun SearchPlatformEmptyStatePreview() {
    AppTheme {
        SearchPlatformEmptyState()
    }
}
