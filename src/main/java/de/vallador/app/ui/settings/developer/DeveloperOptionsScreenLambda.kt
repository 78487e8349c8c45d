/*
 * Renders the whole developer options screen in the Compose preview, with an empty navigate-up
 * callback and a test view model built from one fixed contract state.
 */
package de.vallador.app.ui.settings.developer

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import de.vallador.shared.ui.settings.developer.DeveloperOptionsContract
import de.vallador.shared.ui.settings.developer.TestDeveloperOptionsViewModel

@Preview
@Composable
fun DeveloperOptionsScreenLambda() {
    DeveloperOptionsScreen (onNavigateUp = {},
        viewModel = TestDeveloperOptionsViewModel(
            DeveloperOptionsContract.State(
                authToken = "JWT Token",
                refreshToken = "Refresh Token",
                cookie = "Cookie",
                showDummyError = true,
                tokenRefreshIntervalHours = 168 // 1 week
            )
        )
    )
}
