/*
 * Renders one past search as a full-width row with a history icon and the query text. Tapping the
 * row writes the stored query into the visible query state and into the query-to-search state,
 * then raises the request flag. These are the same three shared states that the search icon's
 * click handler writes. Unlike that handler, this one does not check for an empty query and sends
 * no view-model event.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import de.vallador.app.ui.theme.AppTheme

/**
 * queryHistory is fixed per row, while the three MutableStates are owned by the caller and shared
 * with other home components.
 */
internal class RecentQueryItem(
    private val query: MutableState<String>,
    private val queryHistory : String,
    private val queryToSearch: MutableState<String>,
    private val shouldRequest: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(shape: Shape) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background)
                .clickable {
                    query.value = queryHistory
                    queryToSearch.value = queryHistory
                    shouldRequest.value = true
                }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // A null content description leaves the text below as the row's only readable label.
            Icon(
                imageVector = Icons.Default.History,
                contentDescription = null,
            )
            Text(
                text = queryHistory,
                modifier = Modifier.padding(horizontal = 16.dp),
                color = AppTheme.colors.primary
            )
        }
    }
}
