/*
 * Shows the search icon as an accessible button. Tapping it with a non-empty query raises the
 * request flag and copies the typed text into the query-to-search state. It then sends a Search
 * event carrying that text to the shared search view model. It writes the same shared states that
 * RecentQueryItem writes on tap.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.shared.ui.search.SearchContract
import de.vallador.shared.ui.search.SearchViewModel

internal class SearchNavIcon(private val query: MutableState<String>,
                             private val shouldRequest: MutableState<Boolean>,
                             private val queryToSearch: MutableState<String>,
                             private val searchViewModel: SearchViewModel) {

    @Composable
    operator fun invoke() {
        Icon(
            modifier = Modifier
                .clickable {
                    onSearchClick(searchViewModel, query, shouldRequest, queryToSearch)
                }
                .semantics {
                    // Marking the role as Button makes accessibility services announce the
                    // clickable icon as a button, using the string resource below as its label.
                    role = Role.Button
                },
            imageVector = Icons.Rounded.Search,
            contentDescription = stringResource(R.string.navigation_item_search),
            tint = AppTheme.colors.primary
        )
    }

    /**
     * The parameters have the same names as the fields, so they hide them. invoke passes the
     * fields in, so the values are the same.
     */
    private fun onSearchClick(
        model: SearchViewModel,
        query: MutableState<String>,
        shouldRequest: MutableState<Boolean>,
        queryToSearch: MutableState<String>
    ) {
        // With an empty query nothing changes and no event is sent. With "abc", the flag becomes
        // true, queryToSearch becomes "abc" and Search("abc") is sent.
        if (query.value.isNotEmpty()) {
            shouldRequest.value = true
            queryToSearch.value = query.value
            model.setEvent(SearchContract.Event.Search(query.value))
        }
    }
}
