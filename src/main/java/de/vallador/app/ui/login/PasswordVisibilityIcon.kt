/*
 * Draws the given vector as an icon tinted with the theme's primary color.
 */
package de.vallador.app.ui.login

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

import de.vallador.app.ui.theme.AppTheme

@Composable
fun PasswordVisibilityIcon(image: ImageVector) {
    Icon(
        imageVector = image,
        contentDescription = null,
        tint = AppTheme.colors.primary
    )
}
