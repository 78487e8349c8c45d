/*
 * Shows a modal permission prompt as a Compose dialog: a card with a centred title, body text, a
 * filled primary button and an optional underlined text button. The caller supplies every string
 * and callback. The dialog keeps no state of its own and stays on screen for as long as the caller
 * keeps composing it. Each element gets a test tag built from the shared accessibility
 * identifiers, so UI tests can find it.
 */
package de.vallador.app.ui.permissions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

/**
 * Both negative parameters default to null, which leaves a single-button dialog. onDismissRequest
 * is passed on to Dialog, but back presses and outside taps are switched off below, so neither of
 * those two routes will call it.
 */
@Composable
fun PermissionDialog(
    title: String,
    text: String,
    positiveButtonTitle: String,
    onPositiveButtonClickListener: () -> Unit,
    negativeButtonTitle: String? = null,
    onNegativeButtonClickListener: (() -> Unit)? = null,
    onDismissRequest: () -> Unit
) {
    // Turning off both dismiss routes makes the user answer through the buttons; the caller must
    // stop composing the dialog, usually from within its click listeners, to close it.
    Dialog(
        onDismissRequest = { onDismissRequest() },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        // The card spans the width the dialog window allows, and wrapContentHeight lets its height
        // follow the content, so long body text makes the card taller.
        Card(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(1f),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = AppTheme.colors.onPrimary
            )
        ) {
            // The 32 dp padding applies on all four sides, and all children are centred
            // horizontally.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics(mergeDescendants = false) {
                            // heading() lets screen-reader heading navigation land on the title,
                            // and mergeDescendants = false keeps this text as its own semantics
                            // node next to its tag.
                            heading()
                            testTag = CBAccessibilityIdentifiers.PermissionDialog.MainScreen.TITLE.getFullIdentifier()
                        },
                    text = title,
                    style = AppTheme.typography.h3,
                    textAlign = TextAlign.Center,
                    color = AppTheme.colors.primary
                )

                // The 16 dp top padding is the only gap between the title and the body text.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .semantics(mergeDescendants = false) {
                            testTag = CBAccessibilityIdentifiers.PermissionDialog.MainScreen.TEXT.getFullIdentifier()
                        },
                    text = text,
                    style = AppTheme.typography.body,
                    textAlign = TextAlign.Center,
                    color = AppTheme.colors.primary
                )

                // The 32 dp top padding separates the action from the text, and zero default
                // elevation draws the button flat on the card.
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp)
                        .semantics(mergeDescendants = false) {
                            testTag = CBAccessibilityIdentifiers.PermissionDialog.MainScreen.POSITIVE_BUTTON.getFullIdentifier()
                        },
                    onClick = { onPositiveButtonClickListener() },
                    shape = RoundedCornerShape(8.dp),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 0.dp
                    )
                ) {
                    Text(positiveButtonTitle, style = AppTheme.typography.body)
                }

                // The negative button is only shown when both its title and its listener are given
                if (negativeButtonTitle != null && onNegativeButtonClickListener != null) {
                    // There is no top padding, so the text button sits directly under the primary
                    // button. Inside the null check the listener is smart-cast, so it can be
                    // passed as onClick directly.
                    TextButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics(mergeDescendants = false) {
                                testTag = CBAccessibilityIdentifiers.PermissionDialog.MainScreen.NEGATIVE_BUTTON.getFullIdentifier()
                             },
                        onClick = onNegativeButtonClickListener
                    ) {
                        // The underline and the primary colour make this action look like a
                        // secondary link beside the filled button.
                        Text(
                            negativeButtonTitle,
                            style = AppTheme.typography.body,
                            textDecoration = TextDecoration.Underline,
                            color = AppTheme.colors.primary
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun PermissionDialogPreview() {
    AppTheme {
        
    }
}
