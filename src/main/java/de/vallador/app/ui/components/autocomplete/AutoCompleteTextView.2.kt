package de.vallador.app.ui.components.autocomplete

import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import de.vallador.app.ui.components.SearchItemResult
import de.vallador.shared.data.network.login.PlatformData

@Preview
@Composable
private fun QuerySearchPreview() {
    // Arguments are positional, so their order must match QuerySearch's parameter list. The empty
    // lambdas do nothing in the preview.
    QuerySearch(
        Modifier.wrapContentHeight(),
        "text",
        "Title",
        "",
        false,
        false,
        { },
        { },
        { },
        { }
    )
}

@Preview
@Composable
private fun AutoCompleteTextViewPreview() {
    // Two sample platforms let the preview show more than one item rendered through itemContent.
    AutoCompleteTextView(
        modifier = Modifier,
        query = "abc",
        hint = "Search",
        label = "label",
        onQueryChange = { },
        onClear = { },
        platforms = listOf(
            PlatformData(
                id = 1,
                url = "https://platform1.com",
                name = "Platform 1",
                slug = "P1"
            ),
            PlatformData(
                id = 2,
                url = "https://platform2.com",
                name = "Platform 2",
                slug = "P2"
            )
        ),
        itemContent = { item -> SearchItemResult(item) }
    )
}
