/*
 * Draws a full-screen, centred column on the theme background, holding a message built from an
 * error code and a button that calls back for a retry. Colours and type come from AppTheme, and
 * the button height from Dimensions.
 */
package de.vallador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.theme.Dimensions

/** Stands in for a page that could not be loaded: what went wrong, by its [code], and a retry. */
@Composable
fun WebViewErrorContent(
    code: Int,
    onRetry: () -> Unit,
) {
    // fillMaxSize with a solid background covers whatever lies under it; the 32 dp padding keeps
    // the text off the edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The code fills the format argument of web_error_text, so a 404 is shown as that number
        // inside the localized message.
        Text(
            text = stringResource(R.string.web_error_text, code),
            style = AppTheme.typography.body,
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
        )
        // Pressing only calls onRetry; this composable does nothing else on a retry.
        Button(
            onClick = onRetry,
            modifier = Modifier.padding(top = 24.dp).height(Dimensions.buttonHeight),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary),
        ) {
            Text(stringResource(R.string.web_error_retry), style = AppTheme.typography.body)
        }
    }
}
