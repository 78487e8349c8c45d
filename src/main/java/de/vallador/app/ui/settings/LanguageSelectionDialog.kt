/*
 * Shows a modal dialog in which the user picks one language code from a list and confirms it. The
 * pick lives in saveable state keyed on the list, starts at its first entry and changes only
 * through taps on the rows. The confirm button passes the pick to onContinue and is disabled while
 * nothing is picked, which happens only for an empty list. Each code is shown as that language's
 * name in the language itself. Back and dismissal call separate callbacks, so the caller decides
 * what each does.
 */
package de.vallador.app.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.vallador.app.ui.theme.AppTheme
import java.util.Locale

/**
 * Tells that the app's language is not one of the platform's [languages] and offers those, each
 * under its own name. [next] continues with the one picked, [back] (when given) goes back; back
 * press and outside taps call onDismiss.
 */
@Composable
fun LanguageSelectionDialog(
    title: String,
    text: String,
    next: String,
    back: String?,
    languages: List<String>,
    onDismiss: () -> Unit,
    onContinue: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Keying on languages resets the pick to the first entry when a new list arrives, and saving
    // keeps it across configuration changes. For ["de", "en"] the dialog opens with "de" selected.
    var selected by rememberSaveable(languages) { mutableStateOf(languages.firstOrNull()) }
    // usePlatformDefaultWidth keeps the platform's dialog width, so the card's fillMaxWidth fills
    // that width rather than the screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = true)) {
        Card(
            modifier = Modifier.wrapContentHeight().fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = AppTheme.colors.onPrimary),
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    modifier = Modifier.fillMaxWidth().semantics { heading() },
                    text = title,
                    style = AppTheme.typography.h3,
                    textAlign = TextAlign.Center,
                    color = AppTheme.colors.primary,
                )
                Text(
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                    text = text,
                    style = AppTheme.typography.body,
                    textAlign = TextAlign.Center,
                    color = AppTheme.colors.primary,
                )
                Column(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                    // Each whole row is the selectable target with the radio-button role, so a tap
                    // anywhere on it selects the language and a screen reader announces one radio
                    // item.
                    languages.forEach { language ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .selectable(selected = language == selected, role = Role.RadioButton) { selected = language },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // A null onClick leaves the click to the row, so the button only shows
                            // the state and adds no second touch target.
                            RadioButton(
                                selected = language == selected,
                                onClick = null,
                                colors = RadioButtonDefaults.colors(selectedColor = AppTheme.colors.primary),
                            )
                            // Naming the locale in its own language gives, for example, "Deutsch"
                            // for "de"; for "fr" it gives "français", which replaceFirstChar turns
                            // into "Français".
                            Text(
                                text = Locale(language).let { it.getDisplayLanguage(it) }.replaceFirstChar { it.titlecase() },
                                modifier = Modifier.padding(start = 8.dp),
                                style = AppTheme.typography.body,
                                color = AppTheme.colors.primary,
                            )
                        }
                    }
                }
                // selected?.let also guards the callback, although the button is already disabled
                // without a pick.
                Button(
                    modifier = Modifier.fillMaxWidth().padding(top = 32.dp),
                    enabled = selected != null,
                    onClick = { selected?.let(onContinue) },
                    shape = RoundedCornerShape(8.dp),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
                ) {
                    Text(next, style = AppTheme.typography.body)
                }
                // With no back label, no back button is drawn; a back press or an outside tap
                // still reaches onDismiss.
                if (back != null) {
                    TextButton(modifier = Modifier.fillMaxWidth(), onClick = onBack) {
                        Text(back, style = AppTheme.typography.body, textDecoration = TextDecoration.Underline, color = AppTheme.colors.primary)
                    }
                }
            }
        }
    }
}
