/*
 * Shows the settings in a full-height modal bottom sheet whose content switches between the
 * settings list and a web page opened inside the same sheet. A SettingsViewModel resolved through
 * Koin supplies the view state, and the click handlers built here do one of three things: fill a
 * local triple to open a page, send an event to the view model, or close the sheet and navigate.
 * While a page is open, the sheet uses a state that rejects every change and has no drag handle.
 * Only the page's own dismiss puts the list back, by resetting the triple.
 */
package de.vallador.app.ui.settings

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.invisibleToUser
import androidx.core.os.LocaleListCompat
import androidx.navigation.NavHostController
import de.vallador.app.R
import de.vallador.app.ui.settings.developer.DeveloperOptionsRoute
import de.vallador.app.ui.settings.featurestoggles.FeatureTogglesRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.settings.SettingsContract
import de.vallador.shared.ui.settings.SettingsViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The caller's onDismiss runs when the sheet asks to be dismissed, and also before each navigation
 * started from the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsModal(controller: NavHostController?, onDismiss: () -> Unit) {
    // An anonymous KoinComponent exists only to use inject. Its lazy value is read at once, so the
    // view model is resolved inside the lambda passed to rememberViewModel.
    val settingsViewModel = rememberViewModel {
        // The view model instance is resolved through Koin
        object : KoinComponent {
            val value: SettingsViewModel by inject()
        }.value
    }
    val context = LocalContext.current

    // collectAsState needs a StateFlow, so the view state always has a current value. Each new
    // state recomposes the sheet and the list built from it.
    val settingsState = settingsViewModel.viewState.collectAsState()

    // The triple holds whether a page is open, then its title, then its URL. The closed state is
    // false with two empty strings.
    var showWebViewModal: Triple<Boolean, String, String> by remember {
        mutableStateOf(
            Triple(
                false,
                "",
                ""
            )
        )
    }

    // With skipPartiallyExpanded set, the sheet has no half-open stop. This state accepts every
    // change, so the list can be swiped away.
    val dismissibleSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { true }
    )

    // This state rejects every change, so drags cannot move or hide the sheet while a page is
    // shown.
    val notDismissibleSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { false },
    )

    // The sheet state is picked from the triple's flag, so the sheet becomes locked as soon as a
    // page opens. systemBarsPadding keeps the content clear of the status and navigation bars.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .systemBarsPadding()
            .fillMaxHeight(),
        sheetState = if (showWebViewModal.first) notDismissibleSheetState else dismissibleSheetState,
        containerColor = AppTheme.colors.background,
        dragHandle = {
            if (!showWebViewModal.first) {
                // The handle is shown only for the list. Its semantics are cleared and it is
                // marked invisible, so accessibility services skip it.
                BottomSheetDefaults.DragHandle(
                    modifier = Modifier.clearAndSetSemantics {
                        invisibleToUser()
                    })
            }
        },
    ) {

        // The state is read when the click happens, so the latest URL is used. A null URL becomes
        // "" and the web view still opens. Each page is titled as its entry.
        val onMyData = {
            val title = context.getString(R.string.settings_my_data_label)
            val url = settingsState.value.myDataUrl?.let { appendLanguageCode(url = it, context = context) } ?: ""
            showWebViewModal = Triple(true, title, url)
        }

        val onTermsOfUse = {
            val title = context.getString(R.string.settings_terms_text)
            val url = settingsState.value.termsOfUseUrl?.let { appendLanguageCode(url = it, context = context) } ?: ""
            showWebViewModal = Triple(true, title, url)
        }

        val onLegalNotice = {
            val title = context.getString(R.string.lbl_legal_notice)
            val url = settingsState.value.legalNoticeUrl?.let { appendLanguageCode(url = it, context = context) } ?: ""
            showWebViewModal = Triple(true, title, url)
        }

        val onPrivacy = {
            val title = context.getString(R.string.settings_privacy_text)
            val url = settingsState.value.privacyUrl?.let { appendLanguageCode(url = it, context = context) } ?: ""
            showWebViewModal = Triple(true, title, url)
        }

        // Logout only sends the event. Nothing here closes the sheet or navigates.
        val onLogout = {
            settingsViewModel.setEvent(SettingsContract.Event.Logout)
        }

        // With a null controller these navigation clicks do nothing. The sheet closes first, so it
        // does not open again when its screen comes back.
        val onFeatureToggles = {
            onDismiss()
            controller?.navigate(FeatureTogglesRoute.route)
        }

        val onDeveloperOptions = {
            onDismiss()
            controller?.navigate(DeveloperOptionsRoute.route)
        }

        // The app takes the language, and the platform learns it from its home page asked in it.
        val onUpdateLanguage = { language: String ->
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language))
            val url = "${settingsState.value.selectedPlatformUrl}?lang=$language"
            settingsViewModel.setEvent(SettingsContract.Event.UpdateLanguage(url))
        }

        // The page replaces the list inside the same sheet rather than opening a second sheet.
        if (!showWebViewModal.first) {
            SettingsScreen(
                state = settingsState.value,
                onMyData = onMyData,
                onTermsOfUse = onTermsOfUse,
                onLegalNotice = onLegalNotice,
                onPrivacy = onPrivacy,
                onFeatureToggles = onFeatureToggles,
                onUpdateLanguage = onUpdateLanguage,
                onDeveloperOptions = onDeveloperOptions,
                onLogout = onLogout
            )
        } else {
            // Resetting the triple brings back the list, the dismissible sheet state and the drag
            // handle together.
            WebViewModal(
                controller = controller,
                title = showWebViewModal.second,
                url = showWebViewModal.third,
                onDismiss = {
                    showWebViewModal = Triple(false, "", "")
                }
            )
        }
    }
}
