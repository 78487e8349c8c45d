package de.vallador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.vallador.app.ui.theme.AppTheme

/**
 * A spinner over the whole area, on the background colour at [alpha]; it takes the taps, so
 * nothing under it can be used while it shows.
 */
@Composable
fun ProgressOverlay(alpha: Float = 0.6f) {
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background.copy(alpha = alpha))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = AppTheme.colors.primary)
    }
}
