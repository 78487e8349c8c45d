package de.vallador.app.ui.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.theme.Dimensions
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

/**
 * A dialog that allows a user to easily request a password reset via a browser session.
 */
@Composable
fun ForgotPasswordDialog(
    onCancelClicked: () -> Unit,
    onContinueClicked: () -> Unit
) = ThemedDialog(
    headline = stringResource(R.string.login_continue_in_browser_title),
    accessibilityHeadlineTag = CBAccessibilityIdentifiers.Login.ForgotPasswordDialog.TITLE.fullIdentifier,
    content = stringResource(R.string.dialog_forgot_password_content),
    accessibilityContentTag = CBAccessibilityIdentifiers.Login.ForgotPasswordDialog.SUBTITLE_1.fullIdentifier,
    topButtonText = stringResource(R.string.dialog_forgot_password_top_button),
    accessibilityTopButtonTag = CBAccessibilityIdentifiers.Login.ForgotPasswordDialog.TOP_BUTTON.fullIdentifier,
    bottomButtonText = stringResource(R.string.dialog_forgot_password_bottom_button),
    accessibilityBottomButtonTag = CBAccessibilityIdentifiers.Login.ForgotPasswordDialog.BOTTOM_BUTTON.fullIdentifier,
    onCancelClicked = onCancelClicked,
    onContinueClicked = onContinueClicked,
)

/**
 * A dialog that allows a user to easily create a new user account via a browser session.
 */
@Composable
fun RegisterDialog(
    onCancelClicked: () -> Unit,
    onContinueClicked: () -> Unit
) = ThemedDialog(
    headline = stringResource(R.string.dialog_registration_headline),
    accessibilityHeadlineTag = CBAccessibilityIdentifiers.Login.RegisterDialog.TITLE.fullIdentifier,
    content = stringResource(R.string.dialog_registration_text),
    accessibilityContentTag = CBAccessibilityIdentifiers.Login.RegisterDialog.SUBTITLE.fullIdentifier,
    topButtonText = stringResource(R.string.dialog_registration_btn_default),
    accessibilityTopButtonTag = CBAccessibilityIdentifiers.Login.RegisterDialog.TOP_BUTTON.fullIdentifier,
    bottomButtonText = stringResource(R.string.dialog_registration_btn_secondary),
    accessibilityBottomButtonTag = CBAccessibilityIdentifiers.Login.RegisterDialog.BOTTOM_BUTTON.fullIdentifier,
    onCancelClicked = onCancelClicked,
    onContinueClicked = onContinueClicked
)

/**
 * A dialog to inform the user about the usage of SAML aka Single-Sign-On feature.
 *
 * @param platformShortName The short name of the platform name to be displayed in the UI.
 * @param onPrimaryButtonClicked Callback that will be triggered when the primary button is clicked.
 * @param onSecondaryButtonClicked Callback that will be triggered when the secondary button is clicked.
 */
@Composable
fun SamlUsageDialog(
    platformShortName: String,
    onPrimaryButtonClicked: () -> Unit,
    onSecondaryButtonClicked: () -> Unit
) = ThemedDialog(
    headline = stringResource(R.string.dialog_saml_headline, platformShortName),
    accessibilityHeadlineTag = CBAccessibilityIdentifiers.Login.SAMLDialog.TITLE.fullIdentifier,
    content = stringResource(R.string.dialog_saml_content),
    accessibilityContentTag = CBAccessibilityIdentifiers.Login.SAMLDialog.SUBTITLE.fullIdentifier,
    topButtonText = stringResource(R.string.dialog_saml_button_primary),
    accessibilityTopButtonTag = CBAccessibilityIdentifiers.Login.SAMLDialog.TOP_BUTTON.fullIdentifier,
    bottomButtonText = stringResource(R.string.dialog_saml_button_text),
    accessibilityBottomButtonTag = CBAccessibilityIdentifiers.Login.SAMLDialog.BOTTOM_BUTTON.fullIdentifier,
    onCancelClicked = onSecondaryButtonClicked,
    onContinueClicked = onPrimaryButtonClicked
)

/**
 * A dialog shown on the login page to inform about a failed SAML login.
 * Displays the information and a single button below.
 *
 * @param onPrimaryButtonClicked Callback that will be triggered when the primary button is clicked.
 */
@Composable
fun SamlErrorDialog(
    onPrimaryButtonClicked: () -> Unit,
) = ThemedDialog(
    headline = stringResource(R.string.dialog_saml_error_headline),
    accessibilityHeadlineTag = CBAccessibilityIdentifiers.Login.SAMLDialog.TITLE.fullIdentifier,
    content = stringResource(R.string.dialog_saml_error_content),
    accessibilityContentTag = CBAccessibilityIdentifiers.Login.SAMLDialog.SUBTITLE.fullIdentifier,
    topButtonText = stringResource(R.string.dialog_saml_error_button_text),
    accessibilityTopButtonTag = CBAccessibilityIdentifiers.Login.SAMLDialog.TOP_BUTTON.fullIdentifier,
    onContinueClicked = onPrimaryButtonClicked
)

/**
 * A dialog to inform the user about contacting the platform support.
 *
 * @param onPrimaryButtonClicked Callback that will be triggered when the primary button is clicked.
 * @param onSecondaryButtonClicked Callback that will be triggered when the secondary button is clicked.
 */
@Composable
fun ContactSupportDialog(
    onPrimaryButtonClicked: () -> Unit,
    onSecondaryButtonClicked: () -> Unit
) = ThemedDialog(
    headline = stringResource(R.string.dialog_login_issue_headline),
    accessibilityHeadlineTag = CBAccessibilityIdentifiers.Login.LoginIssueDialog.TITLE.fullIdentifier,
    content = stringResource(R.string.dialog_login_issue_content),
    accessibilityContentTag = CBAccessibilityIdentifiers.Login.LoginIssueDialog.SUBTITLE.fullIdentifier,
    topButtonText = stringResource(R.string.dialog_login_issue_button_primary),
    accessibilityTopButtonTag = CBAccessibilityIdentifiers.Login.LoginIssueDialog.TOP_BUTTON.fullIdentifier,
    bottomButtonText = stringResource(R.string.dialog_login_issue_button_text),
    accessibilityBottomButtonTag = CBAccessibilityIdentifiers.Login.LoginIssueDialog.BOTTOM_BUTTON.fullIdentifier,
    onCancelClicked = onSecondaryButtonClicked,
    onContinueClicked = onPrimaryButtonClicked
)

// region internals
/**
 * A dialog displaying a scrollable box with text content, a button and an optional second text button.
 * The dialog can't be dismissed by clicking outside nor a back-press.
 *
 * @param headline: The headline of the dialog box
 * @param accessibilityHeadlineTag: The accessibility tag related to the headline
 * @param content: The text-content body of the dialog
 * @param accessibilityContentTag: The accessibility tag related to the content
 * @param topButtonText: The text shown on the top-button
 * @param accessibilityTopButtonTag: The accessibility tag related to the top-button
 * @param bottomButtonText: The text shown on the bottom button, the bottom button is only shown
 *                          if a non-null argument is passed
 *                          Defaults to null
 * @param accessibilityBottomButtonTag: The accessibility tag related to the bottom button
 *                          Defaults to null
 * @param onCancelClicked: The function that will be executed upon cancel button's click
 * @param onContinueClicked: The function that will be executed upon continue button's click
 */
@Suppress("LongParameterList")
@Composable
private fun ThemedDialog(
    headline: String,
    accessibilityHeadlineTag: String,
    content: String,
    accessibilityContentTag: String,
    topButtonText: String,
    accessibilityTopButtonTag: String,
    bottomButtonText: String? = null,
    accessibilityBottomButtonTag: String? = null,
    onCancelClicked: (() -> Unit)? = null,
    onContinueClicked: () -> Unit,
) {
    // Every dismiss path is switched off and onDismissRequest is empty, so back-press and taps
    // outside do nothing. The dialog only disappears when the caller stops composing it, which
    // means each button callback must change the caller's state to hide it, or the dialog stays on
    // screen.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
    ) {
        // The card uses the theme's onPrimary as its background, while the texts use primary. The
        // two colours are meant to be read as a pair.
        Card(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = AppTheme.colors.onPrimary),
        ) {
            // The column scrolls inside a card that wraps its content, so long or enlarged text
            // scrolls within the dialog instead of being cut off. The horizontal padding is
            // applied before verticalScroll, so it stays fixed while the content scrolls.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Both 32dp spacers sit inside the scrolling column, so the top and bottom margins
                // scroll with the content rather than staying pinned to the card edges.
                Spacer(
                    modifier = Modifier.height(32.dp)
                )
                Text(
                    modifier = Modifier.semantics {
                        // Marking the headline as a heading lets screen-reader users jump straight
                        // to it.
                        heading()
                        testTag = accessibilityHeadlineTag
                    },
                    text = headline,
                    style = AppTheme.typography.h3,
                    color = AppTheme.colors.primary,
                    textAlign = TextAlign.Center,
                )
                Text(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .semantics { testTag = accessibilityContentTag },
                    text = content,
                    style = AppTheme.typography.body,
                    color = AppTheme.colors.primary,
                    textAlign = TextAlign.Center,
                )
                // The top button always calls onContinueClicked. The SAML and support dialogs map
                // their primary callback here and their secondary callback to the bottom link.
                // Swapping those arguments swaps which action each button triggers. The padding
                // modifier comes before height, so the 32dp gap sits above the button and does not
                // eat into Dimensions.buttonHeight.
                Button(
                    onClick = onContinueClicked,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp)
                        .height(Dimensions.buttonHeight)
                        .semantics { testTag = accessibilityTopButtonTag },
                    shape = RoundedCornerShape(8.dp),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 0.dp
                    )
                ) {
                    Text(
                        text = topButtonText,
                        style = AppTheme.typography.body
                    )
                }

                // The second button exists only when bottomButtonText is non-null. SamlErrorDialog
                // passes neither text nor callback, so it shows a single button. If text is given
                // without onCancelClicked, the link still renders and takes taps, but a tap does
                // nothing.
                bottomButtonText?.let {
                    // The top padding comes before clickable, so the 16dp gap above the link is
                    // outside its touch area and ripple. Only the text itself reacts to taps.
                    Text(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .clickable(onClick = { onCancelClicked?.invoke() })
                            .semantics {
                                // The underlined text is only a Text with clickable. Giving it the
                                // Button role makes accessibility services announce it as a
                                // button, matching the filled button above.
                                role = Role.Button
                                // A test tag is set only when one was passed, so a bottom button
                                // without a tag exposes no testTag.
                                accessibilityBottomButtonTag?.let { tag -> testTag = tag }
                            },
                        text = it,
                        style = AppTheme.typography.body,
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline
                    )
                }

                // This mirrors the top spacer, so the bottom link or button keeps 32dp clearance
                // from the card edge.
                Spacer(
                    modifier = Modifier.height(32.dp)
                )
            }
        }
    }
}
// endregion

// region preview
@Preview(
    name = "ForgotPasswordDialog",
    showSystemUi = true,
    device = Devices.AUTOMOTIVE_1024p,
    widthDp = 1024,
    heightDp = 768,
)
/**
 * Every preview renders on the automotive device profile at 1024 by 768 dp with system UI, so the
 * dialogs are checked at that landscape size.
 */
@Composable
private fun ForgotPasswordDialogPreview() = AppTheme {
    // The callbacks are empty because a preview has no state to hide the dialog.
    ForgotPasswordDialog(onCancelClicked = {}, onContinueClicked = {})
}

@Preview(
    name = "RegisterDialog",
    showSystemUi = true,
    device = Devices.AUTOMOTIVE_1024p,
    widthDp = 1024,
    heightDp = 768,
)
@Composable
private fun RegisterDialogPreview() = AppTheme {
    RegisterDialog(onCancelClicked = {}, onContinueClicked = {})
}

@Preview(
    name = "SamlUsageDialog",
    showSystemUi = true,
    device = Devices.AUTOMOTIVE_1024p,
    widthDp = 1024,
    heightDp = 768,
)
@Composable
private fun SamlUsageDialogPreview() = AppTheme {
    // "CB" fills the format argument of the SAML headline string, so the preview shows a
    // substituted name instead of a raw placeholder.
    SamlUsageDialog(
        platformShortName = "CB",
        onPrimaryButtonClicked = {},
        onSecondaryButtonClicked = {},
    )
}

@Preview(
    name = "SamlErrorDialog",
    showSystemUi = true,
    device = Devices.AUTOMOTIVE_1024p,
    widthDp = 1024,
    heightDp = 768,
)
@Composable
private fun SamlErrorDialogPreview() = AppTheme {
    // This preview shows the single-button layout, since SamlErrorDialog passes no bottom button
    // text.
    SamlErrorDialog(onPrimaryButtonClicked = {})
}

@Preview(
    name = "ContactSupportDialog",
    showSystemUi = true,
    device = Devices.AUTOMOTIVE_1024p,
    widthDp = 1024,
    heightDp = 768,
)
@Composable
private fun ContactSupportDialogPreview() = AppTheme {
    ContactSupportDialog(
        onPrimaryButtonClicked = {},
        onSecondaryButtonClicked = {},
    )
}
// endregion
