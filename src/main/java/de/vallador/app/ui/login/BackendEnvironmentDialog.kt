/*
 * Lets the user point the app at a production, staging or hand-typed backend, save that choice in
 * the dev-mode SharedPreferences and restart the process so it takes effect. On first composition
 * it loads the stored choice, using a saved custom URL pair if there is one and the default config
 * for the stored environment key otherwise. Those values seed two editable text fields. Pressing
 * Ok compares the edited pair with the production and staging defaults and stores either an
 * environment key alone or a key plus the custom pair as JSON.
 */
package de.vallador.app.ui.login

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.google.gson.Gson
import com.jakewharton.processphoenix.ProcessPhoenix

import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.utils.Constants
import de.vallador.shared.config.ApiConfigUtils
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.filterUnsupportedCharsInDomain

/**
 * The dialog never changes the active backend by itself. Only the Ok button writes preferences and
 * restarts, while dismissing or pressing Cancel just calls onDismiss.
 */
@Composable
fun BackendEnvironmentDialog(
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // The environment key and the custom config are read on every recomposition, but they only
    // shape the initial state, because the state holders below are built inside remember.
    val sharedPrefs = context.getSharedPreferences(Constants.SP_DEV_MODE, Context.MODE_PRIVATE)
    val environmentKey = sharedPrefs.getString(Constants.KEY_ENVIRONMENT, "")
    val customConfigJson = sharedPrefs.getString(Constants.KEY_CUSTOM_API_CONFIG, null)
    // A saved custom JSON takes precedence over the environment key, so after a custom save the
    // fields reopen with the custom URLs rather than the staging defaults.
    val storedCustomConfig =
        customConfigJson?.let { Gson().fromJson(it, UrlsConfig::class.java) }
    val selectedEnvironment = remember {
        mutableStateOf(
            storedCustomConfig ?: ApiConfigUtils.getDefaultConfig(
                Constants.configCountry,
                BackendEnvironment.getByKey(environmentKey),
            ),
        )
    }
    // A null URL in the config becomes an empty field, so the user always edits plain strings.
    val apiUrl = remember { mutableStateOf(selectedEnvironment.value.apiUrl ?: "") }
    val platformDomain =
        remember { mutableStateOf(selectedEnvironment.value.platformDomain ?: "") }
    // Ok does not call onDismiss, because the restart that follows replaces the running process.
    AlertDialog(
        onDismissRequest = { onDismiss.invoke() },
        confirmButton = {
            TextButton(onClick = {
                val prod =
                    ApiConfigUtils.getDefaultConfig(Constants.configCountry, BackendEnvironment.PRODUCTION)
                val staging =
                    ApiConfigUtils.getDefaultConfig(Constants.configCountry, BackendEnvironment.STAGING)
                val urls = UrlsConfig(
                    apiUrl.value.trim(),
                    platformDomain.value.trim().filterUnsupportedCharsInDomain(),
                )
                when (urls) {
                    // Both branches pick their case with equals(), so the trimmed and filtered
                    // fields must match the default config exactly. For example, pressing Use
                    // Production and then Ok without edits stores only the production key, while
                    // changing a single character falls through to the custom branch.
                    prod -> {
                        with(sharedPrefs.edit()) {
                            putString(Constants.KEY_ENVIRONMENT, BackendEnvironment.PRODUCTION.key)
                            // Removing the custom JSON matters because a leftover entry would win
                            // over the environment key the next time the dialog or config is
                            // loaded.
                            remove(Constants.KEY_CUSTOM_API_CONFIG)
                            // commit() writes synchronously before it returns, so the new values
                            // are on disk before triggerRebirth kills and restarts the process. An
                            // asynchronous apply() could lose them.
                            commit()
                        }
                    }
                    staging -> {
                        with(sharedPrefs.edit()) {
                            putString(Constants.KEY_ENVIRONMENT, BackendEnvironment.STAGING.key)
                            remove(Constants.KEY_CUSTOM_API_CONFIG)
                            commit()
                        }
                    }
                    else -> {
                        // Custom URLs are stored on top of the staging environment
                        with(sharedPrefs.edit()) {
                            putString(Constants.KEY_ENVIRONMENT, BackendEnvironment.STAGING.key)
                            // Gson serialises the same UrlsConfig that the load path at the top
                            // parses back, so the saved fields round-trip through the JSON.
                            putString(Constants.KEY_CUSTOM_API_CONFIG, Gson().toJson(urls))
                            commit()
                        }
                    }
                }
                // Restart the app so the new backend configuration takes effect
                ProcessPhoenix.triggerRebirth(context)
            }) {
                Text("Ok")
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismiss.invoke() }) {
                Text("Cancel")
            }
        },
        title = {
            Text(
                stringResource(R.string.settings_change_env),
            )
        },
        text = {
            Column {
                // The field text is the only input Ok reads. Typing here directly decides what
                // gets saved.
                TextField(
                    value = apiUrl.value,
                    onValueChange = { apiUrl.value = it },
                    label = { Text("Backend Domain (eg. staging.backend.example)") },
                )
                TextField(
                    value = platformDomain.value,
                    onValueChange = { platformDomain.value = it },
                    modifier = Modifier.padding(top = 16.dp),
                    label = { Text("Platform Domain (eg. staging.platform.example)") },
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The preset buttons only overwrite the two fields with the default values.
                    // Nothing is persisted until Ok is pressed, so Cancel still discards them.
                    Button(
                        onClick = {
                            selectedEnvironment.value = ApiConfigUtils.getDefaultConfig(
                                Constants.configCountry,
                                BackendEnvironment.STAGING,
                            )
                            apiUrl.value = (selectedEnvironment.value.apiUrl ?: "")
                            platformDomain.value =
                                (selectedEnvironment.value.platformDomain ?: "")
                        },
                        shape = RoundedCornerShape(8.dp),
                        elevation = ButtonDefaults.buttonElevation(
                            defaultElevation = 0.dp,
                        ),
                    ) {
                        Text("Use Staging")
                    }
                    // This mirrors the staging button with the production defaults. Filling the
                    // fields this way is what lets Ok match the production branch.
                    Button(
                        onClick = {
                            selectedEnvironment.value = ApiConfigUtils.getDefaultConfig(
                                Constants.configCountry,
                                BackendEnvironment.PRODUCTION,
                            )
                            apiUrl.value = (selectedEnvironment.value.apiUrl ?: "")
                            platformDomain.value =
                                (selectedEnvironment.value.platformDomain ?: "")
                        },
                        shape = RoundedCornerShape(8.dp),
                        elevation = ButtonDefaults.buttonElevation(
                            defaultElevation = 0.dp,
                        ),
                    ) {
                        Text("Use Production")
                    }
                }
            }
        },
        containerColor = AppTheme.colors.background,
    )
}

@Suppress("UnusedPrivateMember")
@Preview
@Composable
private fun BackendEnvironmentDialogPreview() {
    AppTheme {
        // The empty trailing lambda serves as onDismiss, so dismissing does nothing in the
        // preview.
        BackendEnvironmentDialog {
        }
    }
}
