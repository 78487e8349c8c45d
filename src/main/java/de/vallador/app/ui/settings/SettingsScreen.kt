/*
 * Lays out the settings list in a vertically scrolling column and opens the language dialog over
 * it. The fixed rows come first. The rows for language, feature toggles and developer options
 * appear only when the state has languages or sets the matching flag. The dialog's visibility is
 * local saveable state: the language row sets it, every way out of the dialog clears it, and only
 * a confirmed pick reaches onUpdateLanguage. A logout button and the core module's version close
 * the list.
 */
package de.vallador.app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.theme.Dimensions
import de.vallador.shared.ui.settings.SettingsContract

/**
 * The settings sheet's content: the platform's pages, the language choice where the platform
 * offers languages, feature toggles and developer options where the state allows them, logout
 * and the core module's version.
 */
@Suppress("LongParameterList")
@Composable
fun SettingsScreen(
    state: SettingsContract.State,
    onMyData: () -> Unit,
    onTermsOfUse: () -> Unit,
    onLegalNotice: () -> Unit,
    onPrivacy: () -> Unit,
    onFeatureToggles: () -> Unit?,
    onUpdateLanguage: (String) -> Unit,
    onDeveloperOptions: () -> Unit?,
    onLogout: () -> Unit,
) {
    // Saveable, so an open language dialog stays open across a configuration change.
    var showLanguages by rememberSaveable { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        SettingsItem(stringResource(R.string.settings_my_data_label), onMyData)
        SettingsItem(stringResource(R.string.settings_terms_text), onTermsOfUse)
        SettingsItem(stringResource(R.string.lbl_legal_notice), onLegalNotice)
        SettingsItem(stringResource(R.string.settings_privacy_text), onPrivacy)
        // An empty language list hides the row that opens the dialog.
        if (state.languages.isNotEmpty()) {
            SettingsItem(stringResource(R.string.settings_select_language_label)) { showLanguages = true }
        }
        if (state.showExperimentalFeatures) {
            // onFeatureToggles returns Unit?, so it is called inside a lambda to fit
            // SettingsItem's () -> Unit parameter; the same holds for onDeveloperOptions below.
            SettingsItem(stringResource(R.string.android_settings_web_to_native)) { onFeatureToggles() }
        }
        if (state.isDeveloperOption) {
            SettingsItem(stringResource(R.string.android_settings_developer_options)) { onDeveloperOptions() }
        }
        // The button spans the width less 16 dp on each side and uses the shared button height.
        Button(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth().padding(16.dp).height(Dimensions.buttonHeight),
            colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary),
        ) {
            Text(
                text = stringResource(R.string.settings_log_out_label),
                color = AppTheme.colors.onPrimary,
                style = AppTheme.typography.body
            )
        }
        Text(
            text = state.coreModuleVersion,
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 16.dp),
            color = AppTheme.colors.primary_5,
            style = AppTheme.typography.bodySmall
        )
    }

    // Continue closes the dialog first and then reports the picked code. Back, a back press and
    // outside taps only close it, so the language stays as it was.
    if (showLanguages) {
        LanguageSelectionDialog(
            title = stringResource(R.string.settings_select_language_label),
            text = "",
            next = stringResource(R.string.language_not_available_continue),
            back = stringResource(R.string.language_not_available_back),
            languages = state.languages,
            onDismiss = { showLanguages = false },
            onContinue = {
                showLanguages = false
                onUpdateLanguage(it)
            },
            onBack = { showLanguages = false },
        )
    }
}

/**
 * One tappable settings row: a full-width text with the button role, followed by a divider.
 */
@Composable
private fun SettingsItem(title: String, onClick: () -> Unit) {
    // Padding comes after clickable, so the whole padded row, not just the glyphs, takes taps and
    // shows the ripple.
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        color = AppTheme.colors.primary,
        style = AppTheme.typography.body
    )
    HorizontalDivider(color = AppTheme.colors.background_5)
}
