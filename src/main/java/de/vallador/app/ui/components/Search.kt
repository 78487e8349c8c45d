/*
 * Renders a search field for any result type by wrapping AutoCompleteTextView in a full-size box
 * anchored at the top start. The typed query is held here and updated on each change, and each
 * change is also passed to the caller. The caller owns the result list and the loading flag, and
 * decides how each prediction is drawn.
 */
package de.vallador.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import de.vallador.app.ui.components.autocomplete.AutoCompleteTextView
import de.vallador.app.ui.theme.AppTheme
import de.vallador.shared.data.network.login.PlatformData

/**
 * Generic over the result type; the caller supplies the results, whether a search is running and
 * how each item is drawn. The default itemContent draws nothing.
 */
@Composable
fun <T> Search(
    modifier: Modifier,
    result: List<T>,
    queryLabel: String,
    contentDescriptionLabel: String,
    isLoading: Boolean = false,
    onItemSelected: (T) -> Unit,
    onFocusChanged: (Boolean) -> Unit = { },
    onQueryChanged: (String) -> Unit,
    itemContent: @Composable (T) -> Unit = { }
) {
    // Because it is remembered without a key, the query survives recomposition but is lost when
    // Search leaves the composition, and it starts empty.
    val text = remember {
        mutableStateOf("")
    }
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Clearing empties only the local query and does not call onQueryChanged, so the caller is
        // not notified of a clear.
        AutoCompleteTextView(
            modifier = Modifier.fillMaxWidth(),
            query = text.value,
            queryLabel = queryLabel,
            contentDescriptionLabel = contentDescriptionLabel,
            isLoading = isLoading,
            onQueryChanged = {
                text.value = it
                onQueryChanged(it)
            },
            predictions = result,
            onItemClick = {
                onItemSelected(it)
            },
            onClearPressed = {
                text.value = ""
            },
            itemContent = itemContent,
            onFocusChanged = onFocusChanged
        )
    }

}


/**
 * The result list is empty, so the preview shows the search field alone.
 */
@Preview
@Composable
private fun SearchPreview() {
    AppTheme {
        // Because itemContent ignores its argument, every prediction would draw the same mock
        // PlatformData.
        Search(
            modifier = Modifier,
            result = listOf<PlatformData>(),
            queryLabel = "Search",
            contentDescriptionLabel = "Search",
            onItemSelected = { },
            onQueryChanged = { },
            itemContent = { SearchItemResult(item = PlatformData(id = 1, url = "url", name = "Mock", slug = "mock")) }
        )
    }
}
