/*
 * Shows one developer option item in the Compose preview with two fixed sample strings.
 */
package de.vallador.app.ui.settings.developer

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
fun DeveloperOptionItemTokenPreview() {
    DeveloperOptionItem("JWT Token", "Token")
}
