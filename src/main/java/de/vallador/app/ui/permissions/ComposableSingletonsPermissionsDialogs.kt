/*
 * Holds one composable lambda that draws PermissionDialog with fixed localized download-permission
 * strings. Every button, click and dismiss handler is an empty lambda, so using the dialog changes
 * no state.
 */
package de.vallador.app.ui.permissions

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.vallador.app.R

/**
 * Title and text come from resources, while the positive label reuses an onboarding notification
 * string.
 */
internal val lambda1911223413: @Composable () -> Unit = {
    PermissionDialog(
        title = stringResource(R.string.android_website_download_started_headline),
        text = stringResource(R.string.android_website_download_permission_necessary),
        positiveButtonTitle = stringResource(R.string.onboarding_page_permission_notification_allow_text),
        onPositiveButtonClickListener = {},
        negativeButtonTitle = stringResource(R.string.android_website_download_permission_deny),
        onNegativeButtonClickListener = {},
        onDismissRequest = {}
    )
}
