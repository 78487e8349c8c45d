/*
 * Holds two composable lambdas: a logout label Text styled from AppTheme, and a SettingsScreen in
 * a status-bar-padded Column. The screen is fed a fixed state and empty callbacks.
 */
package de.vallador.app.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.shared.ui.settings.SettingsContract

/**
 * Uses a RowScope receiver, so it can only be invoked inside a Row-based content slot.
 */
internal val lambda283731538: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.settings_log_out_label),
        color = AppTheme.colors.onPrimary,
        style = AppTheme.typography.body
    )
}

internal val lambda870927882: @Composable () -> Unit = {
    Column(modifier = Modifier.statusBarsPadding()) {
        // All three state flags are true, so the logout button, version text and language item are
        // all enabled or visible. None of the nine callbacks acts.
        SettingsScreen(
            state = SettingsContract.State(logoutButtonEnable = true, versionTextVisible = true, languageItemVisible = true),
            toolbarIconClicked = { },
            settingsItemClicked = { },
            clearCacheClicked = { },
            loadAppNetworkInfo = {},
            cacheCleared = {},
            logout = {  },
            destinationItemClicked = {  },
            languageItemClicked = {  }
        )
    }
}
