/*
 * Draws a search screen that switches between a text field with a search history list and a web
 * view that shows results for the submitted query. All screen state lives in MutableState objects
 * passed into the constructor: query holds the typed text, shouldRequest marks that a search was
 * submitted, and queryToSearch holds the text the web view loads. The search icon, the keyboard
 * Done action and a history tap each set shouldRequest and queryToSearch. The first two also send
 * a Search event to the view model. Results stay visible while query is non-empty and
 * shouldRequest is true, and clearing the query returns to the history list. URL changes in the
 * web view are copied into currentUrl and can send the app back to the home route, and reselecting
 * the tab refocuses the field.
 */
package de.vallador.app.ui.home

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import de.vallador.app.R
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.isPartOfPath
import com.google.accompanist.web.WebViewNavigator
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.search.SearchContract
import de.vallador.shared.ui.search.SearchViewModel

/**
 * Holds no state of its own. Every mutable value is one of the passed-in states, so writes made
 * here are visible to the caller that supplied them, and invoke must run inside a composition.
 */
class SearchRouteContent(
    private val query: MutableState<String>,
    private val shouldRequest: MutableState<Boolean>,
    private val navigator: WebViewNavigator,
    private val queryToSearch: MutableState<String>,
    private val searchViewModel: SearchViewModel,
    private val focusManager: FocusManager,
    private val focusRequester: FocusRequester,
    private val state: State<SearchContract.State>,
    private val onHistoryItemRemoved: (String) -> Unit,
    private val context: Context,
    private val navController: NavHostController,
    private val onLogoutInvoked: () -> Unit,
    private val reselected: Boolean?,
    private val reselectedTime: Long?,
    private val isFocused: MutableState<Boolean>,
    private val homeState: State<HomeContract.State>,
    private val currentUrl: MutableState<String>,
) {
    @Composable
    operator fun invoke(contentPadding: PaddingValues) {
        // Saved across recreation, but recomputed on every composition from query, so in practice
        // it follows "query is non-empty". It only controls whether the clear icon appears.
        var showResult by rememberSaveable { mutableStateOf(false) }

        // Reset to search screen when query is manually cleared
        if (query.value.isEmpty()) {
            // Dropping shouldRequest here means that after clearing, newly typed text keeps
            // showing the history list until it is submitted again.
            showResult = false
            shouldRequest.value = false
        } else if (query.value.isNotEmpty()) {
            // Query is not empty
            showResult = true
        }

        Column(
            modifier = Modifier.padding(contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Hide search bar when WebView has navigated to a different page
            if (!navigator.canGoBack) {
                // The field is shown only while the web view has no back history. Once the user
                // follows a link inside the results, the bar disappears until the web view returns
                // to its first page.
                TextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onFocusChanged { focusState ->
                            isFocused.value = focusState.isFocused
                        }
                        .background(AppTheme.colors.background, RectangleShape)
                        .semantics {
                            testTag = CBAccessibilityIdentifiers.Search.MainScreen.SEARCH_BAR.getFullIdentifier()
                        },
                    textStyle = AppTheme.typography.body,
                    placeholder = {
                        Text(text = stringResource(R.string.lbl_search))
                    },
                    leadingIcon = {
                        IconButton(onClick = {
                            if (query.value.isNotEmpty()) {
                                // Both flags are set before the event is sent, so the next
                                // composition switches straight to the results view with exactly
                                // this text. A blank query does nothing.
                                shouldRequest.value = true
                                queryToSearch.value = query.value
                                searchViewModel.setEvent(
                                    SearchContract.Event.Search(query.value)
                                )
                            }
                        }) {
                            Icon(imageVector = Icons.Default.Search, contentDescription = null)
                        }
                    },
                    trailingIcon = {
                        if (showResult) {
                            // Setting query to empty triggers the reset at the top of invoke on
                            // the next composition, which clears shouldRequest and brings the
                            // history list back.
                            IconButton(onClick = { query.value = "" }) {
                                Icon(imageVector = Icons.Default.Close, contentDescription = null)
                            }
                        }
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            if (query.value.isNotEmpty()) {
                                // Same submission as the search icon, but focus is cleared
                                // afterwards even when the query is blank, which dismisses the
                                // keyboard in both cases.
                                shouldRequest.value = true
                                queryToSearch.value = query.value
                                searchViewModel.setEvent(
                                    SearchContract.Event.Search(query.value)
                                )
                            }
                            focusManager.clearFocus()
                        }
                    ),
                    singleLine = true,
                    maxLines = 1,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedTextColor = AppTheme.colors.primary,
                        unfocusedTextColor = AppTheme.colors.primary,
                        cursorColor = Color.Black
                    )
                )
            }

            // History is shown unless a non-empty query has actually been submitted. For example,
            // typing "abc" without submitting keeps the history visible; pressing Done sets
            // shouldRequest and swaps in the web view.
            if (query.value.isEmpty() || !shouldRequest.value) {
                // An empty history shows a message in place of the "recent" heading. The list
                // below is still composed, with no rows.
                if (state.value.history.isEmpty()) {
                    Text(text = stringResource(R.string.msg_empty_search_history),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 8.dp)
                            .semantics {
                                testTag =
                                    CBAccessibilityIdentifiers.Search.MainScreen.NO_HISTORY.getFullIdentifier()
                            },
                        style = AppTheme.typography.bodyBold
                    )
                } else {
                    Text(
                        text = stringResource(R.string.lbl_recent),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 8.dp)
                            .semantics {
                                testTag =
                                    CBAccessibilityIdentifiers.Search.MainScreen.NO_HISTORY.getFullIdentifier()
                            },
                        style = AppTheme.typography.bodyBold
                    )
                    Spacer(Modifier.size(8.dp))
                }
                LazyColumn(
                    modifier = Modifier.semantics {
                        testTag =
                            CBAccessibilityIdentifiers.Search.MainScreen.HISTORY_LIST.getFullIdentifier()
                    }
                ) {
                    // A tap fills the field and submits the entry directly. Unlike the icon and
                    // Done actions, no Search event reaches the view model here, and focus is left
                    // unchanged.
                    itemsIndexed(state.value.history) { _, item ->
                        SearchEntryItem(
                            entry = item,
                            onSearchClick = {
                                query.value = item
                                shouldRequest.value = true
                                queryToSearch.value = item  // Set query for WebView
                            },
                            onEntryDeleted = onHistoryItemRemoved
                        )
                    }
                }
            } else {
                // Build search URL with query parameter using query string format
                val baseUrl = appendLanguageCode(
                    "${state.value.searchUrl}?s=${Uri.encode(queryToSearch.value)}",
                    context
                )
                // Use the first cookie
                val mainDomainCookie = homeState.value.cookies.firstOrNull()

                // The URL is the state's searchUrl plus "?s=" and the percent-encoded submitted
                // text, then passed through appendLanguageCode. For example, "red shoes" becomes
                // "?s=red%20shoes" before the language code is added. Only the first cookie from
                // the home state is passed on, or null when that list is empty.
                WebPageContent(
                    modifier = Modifier.semantics {
                        testTag = CBAccessibilityIdentifiers.Search.MainScreen.SEARCH_RESULT.getFullIdentifier()
                    },
                    url = baseUrl,
                    cookie = mainDomainCookie,
                    navigator = navigator,
                    onUrlChanged = { url ->
                    currentUrl.value = url
                    isFocused.value = false
                    val shouldNavigateBackToHome = isPartOfPath("home", url)
                    if (shouldNavigateBackToHome) {
                        // Fires when the web view lands on a URL that isPartOfPath treats as
                        // containing "home". Popping up to and including the graph's start
                        // destination removes the search screen from the back stack, so Back does
                        // not return to these results.
                        navController.navigate("home_route") {
                            popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
                        }
                    }
                },
                    onLogoutInvoked = onLogoutInvoked,
                    showReloadButton = homeState.value.dummyErrorPageEnabled
                )
            }

            // React to tab reselect
            if (reselected == true) {
                // Runs only when the tab was reselected, and reruns once per new reselectedTime
                // value. A repeated composition with the same timestamp does not refocus.
                // focusRequester is only asked when the field is actually in the layout, which is
                // when canGoBack is false.
                LaunchedEffect(reselectedTime) {
                    // Set focus state first
                    isFocused.value = true
                    // Focus the search bar when it is shown
                    if (!navigator.canGoBack) {
                        focusRequester.requestFocus()
                    }
                }
                // Also check when WebView back status changes
                LaunchedEffect(navigator.canGoBack) {
                    // Keyed on canGoBack, so it runs again whenever that flag flips. When the web
                    // view navigates back to its first page, the search bar reappears and receives
                    // focus, as long as the tab was reselected.
                    val canGoBack = navigator.canGoBack
                    if (!canGoBack) {
                        focusRequester.requestFocus()
                    }
                }
            }
        }
    }
}
