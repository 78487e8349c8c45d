/*
 * Shows a full-height modal bottom sheet where the user searches for a platform and picks one from
 * a result list. The sheet keeps no search state: suggestions and the loading flag come from the
 * caller's LoginContract.State. Typed text goes back through onQueryChanged, a chosen PlatformData
 * through onItemSelected, and closing the sheet through onDismiss, so the caller must update state
 * for new results to appear.
 */
package de.vallador.app.ui.login.platform

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.vallador.app.R
import de.vallador.app.ui.components.Search
import de.vallador.app.ui.components.SearchItemResult
import de.vallador.app.ui.theme.AppTheme
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.ui.login.LoginContract

/**
 * By default the sheet state skips the partially expanded stop, so the sheet opens straight to
 * full height; a caller can pass its own SheetState to show or hide it from outside.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchPlatformModal(
    state: LoginContract.State,
    onItemSelected: (PlatformData) -> Unit,
    onQueryChanged: (String) -> Unit,
    onDismiss: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    // systemBarsPadding keeps the sheet clear of the status and navigation bars while
    // fillMaxHeight lets it use the rest of the screen.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .systemBarsPadding()
            .fillMaxHeight(),
        sheetState = sheetState,
        containerColor = AppTheme.colors.secondary,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            val title = stringResource(R.string.lbl_platform_search_title)
            Text(text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp)
                    .focusable()
                    .semantics {
                        heading()
                    },
                color = AppTheme.colors.background,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.bodyBold
            )
            // Focus changes are ignored here; only query edits and selections reach the caller.
            Search(
                modifier = Modifier,
                result = state.suggestions,
                queryLabel = stringResource(
                    R.string.lbl_search_platform_hint,
                    "mitarbeiterangebote.de"
                ),
                contentDescriptionLabel = stringResource(R.string.accessibility_search_platform_input_field),
                isLoading = state.searchInProgress,
                onItemSelected = onItemSelected,
                onFocusChanged = { _ -> },
                onQueryChanged = onQueryChanged,
            ) {
                // Each suggestion is drawn with SearchItemResult.
                SearchItemResult(it)
            }
        }
    }
}

@Preview
@Composable
private fun SearchPlatformModalPreview() {
    AppTheme {
    }
}
