/*
 * Stateless screen that shows a toolbar with a back action and, below it, a column holding a
 * QR-button switch and a tappable text that clears the onboarding cache. All state comes in
 * through showQrButton and every user action goes out through the three callbacks, so the caller
 * owns the toggle value and any change to it.
 */
package de.vallador.app.ui.settings.featurestoggles

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.settings.developer.ToggleItem
import de.vallador.app.ui.theme.AppTheme

@Suppress("LongParameterList")
@Composable
fun FeatureToggleScreen(
    showQrButton: Boolean,
    onBackPressed: () -> Unit,
    onShowQrButton: () -> Unit,
    onOnboardingCacheCleared: () -> Unit,
) {
    // The column applies the padding values the toolbar passes to its content.
    ToolbarComponent(
        title = stringResource(R.string.android_settings_web_to_native),
        onBackPressed = remember(onBackPressed) { { onBackPressed() } },
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).fillMaxWidth()) {
            // The new checked value from onCheckedChange is dropped, so the callback only signals
            // that the user flipped the switch.
            ToggleItem(title = "Show QR Button", isChecked = showQrButton, onCheckedChange = { onShowQrButton() })
            // clickable comes before padding, so the whole padded area is the tap target, and it
            // is reported to accessibility as a button.
            Text(
                text = "Clear Onboarding Cache",
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button, onClick = onOnboardingCacheCleared)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                color = AppTheme.colors.primary,
                style = AppTheme.typography.body,
            )
        }
    }
}
