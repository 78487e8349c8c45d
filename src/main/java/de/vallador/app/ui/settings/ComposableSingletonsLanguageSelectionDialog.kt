/*
 * Holds one composable lambda that draws LanguageSelectionDialog with resource-based labels and
 * empty callbacks.
 */
package de.vallador.app.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.vallador.app.R

/**
 * The description is a literal English string, so it stays untranslated. The languages list holds
 * only "en", which gives a single choice.
 */
internal val lambda460431746: @Composable () -> Unit = {
    LanguageSelectionDialog(
        headLine = stringResource(R.string.settings_select_language_label),
        description = "Please select one of the following languages to continue",
        confirmButtonText = stringResource(R.string.lbl_confirm),
        cancelButtonText = stringResource(R.string.lbl_cancel),
        languages = listOf("en"),
        confirmButtonClicked = {},
        itemSelected = {},
        dialogClosed = {}
    )
}
