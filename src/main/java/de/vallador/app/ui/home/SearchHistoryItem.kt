/*
 * Renders one search-history entry as a card that reveals a delete action when it is swiped from
 * end to start. Tapping the card and tapping the revealed background each call a handler with the
 * entry's text. The card body and the hidden icon are drawn by separate composables, and the body
 * gets the same shared states.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import de.charlex.compose.RevealDirection
import de.charlex.compose.RevealSwipe
import de.charlex.compose.rememberRevealState
import de.vallador.app.ui.theme.AppTheme

@Composable
fun LazyItemScope.SearchHistoryItem(
    i: Int,
    items: List<String>,
    query: MutableState<String>,
    queryToSearch: MutableState<String>,
    shouldRequest: MutableState<Boolean>,
    onHistoryItemRemoved: (String) -> Unit,
) {
    // Looks the entry up by position, so i must be a valid index of items or this throws.
    val item = items[i]
    // Only the end-to-start direction is allowed, so the card can be swiped in one direction only.
    val state = rememberRevealState(directions = setOf(RevealDirection.EndToStart))

    // Wrapping the click lambdas in remember keeps the same instance across recompositions until
    // one of the listed keys changes.
    RevealSwipe(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .semantics(properties = remember(i) { historyItemSemantics(i) }),
        onContentClick = remember(query, item, queryToSearch, shouldRequest) {
            { onHistoryItemClick(item, query, queryToSearch, shouldRequest) }
        },
        backgroundStartActionLabel = null,
        backgroundEndActionLabel = null,
        onBackgroundEndClick = remember(onHistoryItemRemoved, item) {
            { onHistoryItemSwipe(onHistoryItemRemoved, item) }
        },
        shape = MaterialTheme.shapes.large,
        backgroundCardStartColor = AppTheme.colors.background,
        backgroundCardEndColor = AppTheme.colors.error,
        card = { shape, content ->
            Card(shape = shape, content = content)
        },
        state = state,
        hiddenContentEnd = {
            SearchHistoryItemDeleteIcon(index = i)
        },
        content = {
            SearchHistoryItemContent(
                item = item,
                query = query,
                queryToSearch = queryToSearch,
                shouldRequest = shouldRequest
            )
        }
    )
}
