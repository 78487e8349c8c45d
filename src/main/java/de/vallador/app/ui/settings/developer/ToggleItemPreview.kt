/*
 * Previews a toggle row in its checked state, and the empty change callback leaves it checked.
 */
package de.vallador.app.ui.settings.developer

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
fun ToggleItemPreview() {
    ToggleItem(
        title = "Dummy error page",
        isChecked = true,
        onCheckedChange = {}
    )
}
