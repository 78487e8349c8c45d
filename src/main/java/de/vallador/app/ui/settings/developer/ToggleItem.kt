/*
 * Draws one developer-option row: a title that takes the leftover width and a switch at the end.
 * The switch keeps no state of its own. It shows isChecked and reports each flip to
 * onCheckedChange, so the caller must update the value for the switch to move.
 */
package de.vallador.app.ui.settings.developer

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.vallador.app.ui.theme.AppTheme

/** A developer option that is on or off: its title and a switch. */
@Composable
fun ToggleItem(
    title: String,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets a long title wrap instead of pushing the switch off the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.primary,
            style = AppTheme.typography.body,
        )
        Switch(
            checked = isChecked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = AppTheme.colors.primary),
        )
    }
}
