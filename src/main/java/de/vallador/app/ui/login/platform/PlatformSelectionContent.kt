/*
 * Builds the login screen where the user picks a platform, as one vertically scrolling column:
 * logo, welcome title, welcome text, a search-styled row and a scan-QR link. The row and the link
 * are the only clickable parts; they do no work here and hand control to the caller through
 * `onSearchSelected` and `onScanSelected`. Every element gets a test tag from
 * `CBAccessibilityIdentifiers`, and the search row and scan link also get button semantics for
 * accessibility.
 */
package de.vallador.app.ui.login.platform

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import dev.jeziellago.compose.markdowntext.AutoSizeConfig
import dev.jeziellago.compose.markdowntext.MarkdownText

@Composable
fun PlatformSelectionContent(
    modifier: Modifier = Modifier,
    showEnvironment: () -> Unit,
    onSearchSelected: () -> Unit,
    onScanSelected: () -> Unit,
) {

    val welcomeTitle = stringResource(R.string.welcome_title)
    val welcomeInfo = stringResource(R.string.welcome_info)
    // The `**` markers are stripped so a screen reader does not speak the Markdown bold syntax; a
    // value like "Find **platform.example**" becomes "Find platform.example". The visible label
    // below renders the unstripped string, so the bold still shows.
    val searchHint = stringResource(R.string.lbl_search_platform_hint, "platform.example")
        .replace("**", "")
    val scanQr = stringResource(R.string.platform_selection_scan_qr)

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        // Weights 1, 1 and 1.3 on the three spacers make the bottom gap larger than the two upper
        // gaps whenever the column has free height to hand out.
        Spacer(modifier = Modifier.weight(1f))

        Image(
            painter = painterResource(id = R.drawable.ic_cb_logo),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(Unit) {
                    // Keying `pointerInput` on `Unit` keeps the same gesture detector across
                    // recompositions instead of restarting it.
                    detectTapGestures(
                        // Long press on the logo currently does nothing
                        onLongPress = {
                        })
                }
                .clearAndSetSemantics {
                    // `clearAndSetSemantics` replaces the image's semantics, so with a null
                    // `contentDescription` the logo exposes only this tag and the Image role.
                    testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.LOGO_IMAGE.fullIdentifier
                    role = Role.Image
                }
        )
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = welcomeTitle,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .semantics {
                    // Marking the title as a heading lets screen-reader users jump straight to it.
                    heading()
                    testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.WELCOME_TEXT.fullIdentifier
                },
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.h1
        )

        // `onLinkClicked` is empty, so tapping a link inside the welcome text triggers no action
        // from this screen.
        MarkdownText(
            markdown = welcomeInfo,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 12.dp)
                .semantics {
                    testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_FIELD_LABEL.fullIdentifier
                },
            style = AppTheme.typography.body
                .copy(
                    color = AppTheme.colors.primary,
                    textAlign = TextAlign.Center,
                    lineHeight = 10.sp
                ),
            onLinkClicked = {}
        )
        // The order of modifiers sets the touch area: `clickable` comes after the outer padding,
        // so the 32dp side margins and 16dp top gap do not react to taps. It comes before
        // `background` and the inner padding, so the whole rounded box does.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp)
                .clickable { onSearchSelected() }
                .background(AppTheme.colors.primary_9, RoundedCornerShape(8.dp))
                .padding(horizontal = 16.dp)
                .defaultMinSize(minHeight = 50.dp)
                .semantics {
                    role = Role.Button
                    testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_FIELD.fullIdentifier
                    // This description replaces the text the screen reader would otherwise read
                    // from the Markdown label inside the row.
                    contentDescription = searchHint
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // `linkifyMask = 0` and `disableLinkMovementMethod` keep the domain in the hint from
            // becoming a tappable link, so taps reach the row's `clickable` instead.
            MarkdownText(
                    markdown = stringResource(R.string.lbl_search_platform_hint, "platform.example"),
                    modifier = Modifier
                        .fillMaxWidth(),
                    style = AppTheme.typography.body.copy(
                        color = AppTheme.colors.primary,
                    ),
                    autoSizeConfig = AutoSizeConfig(
                        10,
                        16,
                        1
                    ),
                    disableLinkMovementMethod = true,
                    linkifyMask = 0
                )
        }
        // An underlined text acts as the scan button; as with the search row, its outer padding
        // lies outside the tap area because `clickable` is applied after it.
        Text(
            text = scanQr,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 32.dp)
                .clickable { onScanSelected() }
                .semantics {
                    role = Role.Button
                    testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SCAN_QR_BUTTON.fullIdentifier
                },
            textAlign = TextAlign.Center,
            color = AppTheme.colors.primary,
            textDecoration = TextDecoration.Underline,
            style = AppTheme.typography.body,
        )
        Spacer(modifier = Modifier.weight(1.3f))
    }

}

@Preview(showBackground = true)
@Composable
private fun PlatformSelectionContentPreview() {
    // The preview must be wrapped in `AppTheme`, because the content reads its colors and
    // typography from `AppTheme`.
    AppTheme {
        PlatformSelectionContent(
            showEnvironment = {},
            onSearchSelected = {},
            onScanSelected = {}
        )
    }
}
