/*
 * Draws the search tab from state the caller owns. A text field sits at the top while the web view
 * has no back history. Below it is either the history list or a web page with the results. Typing
 * lives in local saveable state. A submit sends a Search event, sets a local results flag and
 * passes the text on, while a history tap passes only its entry. Results need that flag and a
 * non-empty queryToSearch.
 */
package de.vallador.app.ui.home

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.google.accompanist.web.WebViewNavigator
import de.vallador.app.R
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.isPartOfPath
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.search.SearchContract
import de.vallador.shared.ui.search.SearchViewModel

/**
 * The search tab's content: the search field while the results page has no history, then either
 * the saved history or, once [queryToSearch] was submitted ([shouldRequest]), the platform's
 * results page for it. A submit and a tap on a history entry both go to [onHistoryItemClick],
 * which sets the query to search; the text being typed stays here until then.
 */
@Suppress("LongParameterList")
@Composable
fun SearchContent(
    query: String,
    shouldRequest: Boolean,
    navigator: WebViewNavigator,
    queryToSearch: String,
    searchViewModel: SearchViewModel,
    focusManager: FocusManager,
    focusRequester: FocusRequester,
    uiState: SearchContract.State,
    onClearHistory: (String) -> Unit,
    context: Context,
    navController: NavHostController,
    onLogout: () -> Unit,
    reselected: Boolean?,
    argumentReselectedMillis: Long?,
    reselectedClick: (Boolean) -> Unit,
    uiStateHome: HomeContract.State,
    currentUrl: String,
    onCurrentUrlChange: (String) -> Unit,
    historyItemModifier: (Int) -> Modifier,
    onHistoryItemClick: (String) -> Unit,
) {
    // Keyed on query, so a new query from the caller replaces what was typed. Edits between such
    // changes stay local and survive configuration changes. Example: typed "shoes red", then the
    // caller passes "boots", and the field shows "boots".
    var text by rememberSaveable(query) { mutableStateOf(query) }
    // Cleared by the clear icon, so the history shows again until the next submit.
    var showResults by rememberSaveable(shouldRequest, queryToSearch) { mutableStateOf(shouldRequest) }
    // Shared by the search icon and the keyboard's done action. Empty text does nothing. Text of
    // only spaces is not empty and is submitted as it is.
    val submit = {
        if (text.isNotEmpty()) {
            searchViewModel.setEvent(SearchContract.Event.Search(text))
            // Set locally so the flag is true at once. If the caller then changes shouldRequest or
            // queryToSearch, the remembered value is recreated from shouldRequest.
            showResults = true
            onHistoryItemClick(text)
        }
    }

    Column(horizontalAlignment = Alignment.Start) {
        // The field, and with it the focusRequester, is composed only while the web view has no
        // page to go back to. After navigating inside the results, the field is gone.
        if (!navigator.canGoBack) {
            // Done runs submit and then clears focus, so the keyboard closes even when nothing was
            // searched.
            TextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .background(AppTheme.colors.background, RectangleShape)
                    .semantics { testTag = CBAccessibilityIdentifiers.Search.MainScreen.SEARCH_BAR.fullIdentifier },
                textStyle = AppTheme.typography.body,
                placeholder = { Text(text = stringResource(R.string.lbl_search)) },
                leadingIcon = {
                    IconButton(onClick = submit) {
                        Icon(imageVector = Icons.Default.Search, contentDescription = null)
                    }
                },
                trailingIcon = {
                    if (text.isNotEmpty()) {
                        // Clearing empties only the local text and hides the results.
                        // queryToSearch is left as it is, so the history shows until the next
                        // submit.
                        IconButton(onClick = {
                            text = ""
                            showResults = false
                        }) {
                            Icon(imageVector = Icons.Default.Close, contentDescription = null)
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                keyboardActions = KeyboardActions(onDone = {
                    submit()
                    focusManager.clearFocus()
                }),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedTextColor = AppTheme.colors.primary,
                    unfocusedTextColor = AppTheme.colors.primary,
                    cursorColor = Color.Black
                )
            )
        }

        // Example: after the clear icon, showResults is false, so the list returns even though
        // queryToSearch still holds "shoes".
        if (!showResults || queryToSearch.isEmpty()) {
            // The heading depends only on whether the history is empty, and keeps the NO_HISTORY
            // test tag in both cases.
            Text(
                text = stringResource(if (uiState.history.isEmpty()) R.string.msg_empty_search_history else R.string.lbl_recent),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp)
                    .semantics { testTag = CBAccessibilityIdentifiers.Search.MainScreen.NO_HISTORY.fullIdentifier },
                style = AppTheme.typography.bodyBold
            )
            Spacer(Modifier.size(8.dp))
            LazyColumn(
                modifier = Modifier.semantics {
                    testTag = CBAccessibilityIdentifiers.Search.MainScreen.HISTORY_LIST.fullIdentifier
                }
            ) {
                // Each row gets its position through historyItemModifier. A delete passes the
                // entry string, not its index, to onClearHistory.
                itemsIndexed(uiState.history) { index, item ->
                    SearchEntryItem(
                        entry = item,
                        onSearchClick = { onHistoryItemClick(item) },
                        onEntryDeleted = onClearHistory,
                        modifier = historyItemModifier(index)
                    )
                }
            }
        } else {
            // The encoded query goes into the s parameter before appendLanguageCode runs; "50%
            // off" becomes "?s=50%25%20off". Only the home state's first cookie is passed, or null
            // when it has none.
            WebPageContent(
                modifier = Modifier.semantics {
                    testTag = CBAccessibilityIdentifiers.Search.MainScreen.SEARCH_RESULT.fullIdentifier
                },
                url = appendLanguageCode("${uiState.searchUrl}?s=${Uri.encode(queryToSearch)}", context),
                cookie = uiStateHome.cookies.firstOrNull(),
                navigator = navigator,
                onUrlChanged = { url ->
                    if (url != currentUrl) onCurrentUrlChange(url)
                    if (isPartOfPath("home", url)) {
                        // The URL is forwarded only when it differs from currentUrl. A URL that
                        // isPartOfPath matches to "home" leaves search for home_route.
                        navController.navigate("home_route") {
                            // Popping up to the start destination inclusively clears the whole
                            // back stack before home_route is pushed.
                            popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
                        }
                    }
                },
                onLogoutInvoked = onLogout,
                showReloadButton = uiStateHome.dummyErrorPageEnabled
            )
        }
    }

    // A reselected tab focuses the field; keyed on the time stamp, so each reselection does.
    if (reselected == true) {
        LaunchedEffect(argumentReselectedMillis) {
            if (!navigator.canGoBack) focusRequester.requestFocus()
            // Reported whether or not the field was shown and focused.
            reselectedClick(true)
        }
    }
}
