/*
 * A search screen in Compose with a text field on top, a divider, and a body that switches between
 * a loading overlay, an empty-state prompt, a no-results message, and a list of predictions drawn
 * by the caller. The caller owns query, predictions and isLoading and passes them back in on each
 * recomposition. It is told about edits, searches, clears, item clicks and focus changes through
 * callbacks. QuerySearch draws the field for AutoCompleteTextView, and two previews render it with
 * sample strings.
 */
package de.vallador.app.ui.components.autocomplete

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.components.ProgressOverlay
import de.vallador.app.ui.login.platform.SearchPlatformEmptyState
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import dev.jeziellago.compose.markdowntext.AutoSizeConfig
import dev.jeziellago.compose.markdowntext.MarkdownText

/**
 * Stateless view over a generic prediction type T. The 3-character query threshold is checked both
 * for the error flag on the field and for choosing the body branch, so both must change together.
 * Each row's layout comes entirely from itemContent, and a row click hands the same T back through
 * onItemClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> AutoCompleteTextView(
    modifier: Modifier,
    query: String,
    queryLabel: String,
    contentDescriptionLabel: String,
    isLoading: Boolean = false,
    autoFocus: Boolean = true,

    onQueryChanged: (String) -> Unit = {},
    predictions: List<T>,
    onSearch: () -> Unit = {},
    onItemClick: (T) -> Unit = {},
    onClearPressed: () -> Unit = {},
    itemContent: @Composable (T) -> Unit = {},
    onFocusChanged: (Boolean) -> Unit = {},
) {
    val view = LocalView.current

    // Remembered outside the branch switch, so the list's scroll state lives on while the
    // LazyColumn leaves composition during loading, and is reused when results show again.
    val listState = rememberLazyListState()
    // Used in the wrapped onSearch so the field loses focus before the caller's search runs.
    val focusManager = LocalFocusManager.current

    Column(modifier = modifier) {
        // Example: "ab" with no predictions gives false, because the empty-state prompt shows
        // instead. "abc" with no predictions and isLoading false gives true, which draws the field
        // in error colors at the same moment the no-results branch below is shown.
        val showNoResults = !isLoading && query.length >= 3 && predictions.isEmpty()
        QuerySearch(
            modifier = Modifier.padding(horizontal = 20.dp),
            query = query,
            label = queryLabel,
            contentDescriptionLabel = contentDescriptionLabel,
            isError = showNoResults,
            autoFocus = autoFocus,
            onSearch = {
                focusManager.clearFocus()
                onSearch()
            },
            onClearPressed = onClearPressed,
            onQueryChanged = onQueryChanged,
            onFocusChanged = onFocusChanged,
        )
        // Full-width line with a 12dp gap above it, separating the field from the result area.
        HorizontalDivider(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 0.dp,
                        end = 0.dp,
                        top = 12.dp,
                        bottom = 0.dp,
                    ),
            color = AppTheme.colors.primary_7,
        )
        // weight(1f) gives the body whatever height is left after the field and divider inside the
        // outer Column.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .background(color = AppTheme.colors.onPrimary),
        ) {
            // Branches are tried in order, so loading wins over everything. For example, a
            // 1-character query with isLoading true shows the progress overlay, not the
            // empty-state prompt.
            when {
                isLoading -> {
                    ProgressOverlay()
                }
                // Shorter queries always show the prompt, even if the caller still passes old
                // predictions.
                query.length < 3 -> {
                    SearchPlatformEmptyState()
                }
                // Reached only when not loading and the query has 3 or more characters, so this
                // matches showNoResults being true.
                predictions.isEmpty() -> {
                    // The image and both texts scroll together so they stay reachable on short
                    // screens.
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_search_no_data),
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(top = 16.dp)
                                    .padding(horizontal = 20.dp)
                                    .semantics(false) {
                                        // Test tags here and below let UI tests find each
                                        // no-results element. semantics(false) does not merge
                                        // child semantics.
                                        this.testTag =
                                            CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.NO_RESULTS_IMAGE.fullIdentifier
                                    },
                            contentScale = ContentScale.FillWidth,
                            alignment = Alignment.Center,
                        )
                        // The title resource is formatted with the current query as its argument
                        // and rendered as markdown. Only this text sets disableLinkMovementMethod;
                        // the body text below keeps the library default.
                        MarkdownText(
                            stringResource(R.string.msg_platform_search_no_data_title, query),
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = 20.dp,
                                        vertical = 0.dp,
                                    ).semantics(false) {
                                        testTag =
                                            CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.NO_RESULTS_TITLE.fullIdentifier
                                    },
                            style =
                                AppTheme.typography.body.copy(
                                    color = AppTheme.colors.primary,
                                    textAlign = TextAlign.Start,
                                ),
                            disableLinkMovementMethod = true,
                        )
                        MarkdownText(
                            stringResource(R.string.msg_platform_search_no_data),
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        start = 20.dp,
                                        top = 16.dp,
                                        end = 20.dp,
                                    ).semantics(false) {
                                        testTag =
                                            CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.NO_RESULTS_TEXT.fullIdentifier
                                    },
                            style =
                                AppTheme.typography.body.copy(
                                    color = AppTheme.colors.primary,
                                    textAlign = TextAlign.Start,
                                ),
                        )
                    }
                }
                else -> {
                    // Result list sharing the listState remembered above, tagged for UI tests.
                    LazyColumn(
                        modifier =
                            Modifier
                                .padding(horizontal = 16.dp)
                                .semantics(false) {
                                    testTag = CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.SEARCH_RESULTS.fullIdentifier
                                },
                        state = listState,
                    ) {
                        if (predictions.isNotEmpty()) {
                            // Rows are produced by index with no key, so Compose tracks them by
                            // position when predictions change.
                            items(predictions.size) { index ->
                                val entity = predictions[index]
                                // The whole row is clickable and passes the entity captured for
                                // this index to onItemClick. Padding is applied after clickable,
                                // so it counts as part of the touch area.
                                Row(
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .clickable(onClick = { onItemClick(entity) })
                                            .padding(
                                                vertical = 10.dp,
                                                horizontal = 4.dp,
                                            ),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // The caller's content is laid out inside the Row and aligned
                                    // to the top.
                                    itemContent(entity)
                                }
                                // A faint divider follows every row, including the last one.
                                HorizontalDivider(
                                    modifier =
                                        Modifier.padding(
                                            vertical = 0.dp,
                                            horizontal = 4.dp,
                                        ),
                                    color =
                                        AppTheme.colors.background_1.copy(alpha = 0.3f),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Controlled single-line field: it shows query and reports edits, but never changes the text
 * itself. On first composition it can request focus, which in turn opens the soft keyboard through
 * the focus handler.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalMaterial3Api::class)
@Composable
fun QuerySearch(
    modifier: Modifier = Modifier,
    query: String,
    label: String,
    contentDescriptionLabel: String,
    isError: Boolean,
    autoFocus: Boolean,

    onSearch: () -> Unit = {},
    onClearPressed: () -> Unit = {},
    onQueryChanged: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit = {},
) {
    val controller = LocalSoftwareKeyboardController.current
    // Mirrors the field's focus state. It is written and read only inside the focus callback.
    var focused by remember { mutableStateOf(false) }
    val focusRequester = FocusRequester()

    // The IME Done action calls onSearch. Focused, unfocused and error container colors are the
    // same tint, so the error state does not change the background.
    TextField(
        modifier =
            modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // Runs on every focus change, and the caller gets the new value through
                    // onFocusChanged.
                    focused = it.isFocused
                    onFocusChanged(focused)
                    if (focused) {
                        // The keyboard is shown only when focus is gained; losing focus just
                        // reports false. If no keyboard controller is available, nothing is shown.
                        controller?.show()
                    }
                }.semantics(false) {
                    // The tag identifies the field for UI tests, and contentDescription gives
                    // screen readers the caller's label.
                    testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_FIELD.fullIdentifier
                    contentDescription = contentDescriptionLabel
                },
        value = query,
        textStyle = AppTheme.typography.body,
        onValueChange = onQueryChanged,
        singleLine = true,
        label = {
            MarkdownText(
                markdown = label,
                modifier = Modifier,
                linkColor = AppTheme.colors.primary.copy(alpha = 0.6f),
                maxLines = 1,
                autoSizeConfig = AutoSizeConfig(10, 16, 1),
                disableLinkMovementMethod = true,
                linkifyMask = 0,
            )
        },
        leadingIcon = {},
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Shown only while query is non-empty. The click only calls onClearPressed, so the
                // text disappears only once the caller passes an empty query back.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.accessibility_clear),
                    modifier =
                        Modifier.clickable {
                            onClearPressed()
                        },
                    tint = AppTheme.colors.primary.copy(alpha = 0.6f),
                )
            }
        },
        isError = isError,
        keyboardOptions =
            KeyboardOptions(
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Text,
            ),
        keyboardActions =
            KeyboardActions(
                onDone = {
                    onSearch()
                },
            ),
        colors =
            TextFieldDefaults.colors(
                focusedTrailingIconColor = AppTheme.colors.primary,
                unfocusedTrailingIconColor = AppTheme.colors.primary,
                errorTrailingIconColor = AppTheme.colors.primary,
                unfocusedTextColor = AppTheme.colors.primary,
                focusedTextColor = AppTheme.colors.primary,
                focusedLeadingIconColor = AppTheme.colors.primary,
                unfocusedLeadingIconColor = AppTheme.colors.primary,
                focusedLabelColor = AppTheme.colors.background_5,
                focusedContainerColor = AppTheme.colors.primary_5.copy(alpha = 0.15f),
                unfocusedContainerColor = AppTheme.colors.primary_5.copy(alpha = 0.15f),
                errorContainerColor = AppTheme.colors.primary_5.copy(alpha = 0.15f),
            ),
        shape = RoundedCornerShape(8.dp),
    )
    // Keyed on Unit, so this runs once when QuerySearch enters composition. Setting autoFocus to
    // true later does not request focus again.
    DisposableEffect(Unit) {
        if (autoFocus) {
            focusRequester.requestFocus()
        }
        // Nothing to undo on dispose, since the effect only issues a one-time focus request.
        onDispose {}
    }
}

/**
 * Previews the field alone. Because the query is non-empty, the clear icon shows, and autoFocus is
 * false so no focus request is made.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 480)
@Composable
fun QuerySearchPreview() {
    // Wrapped in AppTheme because QuerySearch reads AppTheme colors and typography.
    AppTheme {
        QuerySearch(
            query = "Preview query",
            label = "Preview Label",
            contentDescriptionLabel = "Title",
            isError = false,
            autoFocus = false,
            onQueryChanged = {},
        )
    }
}

@Preview(showBackground = true, widthDp = 320, heightDp = 480)
@Composable
private fun AutoCompleteTextViewPreview() {
    // Plain strings stand in for T, so itemContent can render each one with Text: two sample
    // platforms, more than one item rendered through itemContent.
    val platforms =
        listOf(
            "Platform 1 (https://platform1.com)",
            "Platform 2 (https://platform2.com)",
        )
    // AppTheme supplies the colors and typography the view reads throughout.
    AppTheme {
        // "Preview query" is 13 characters, isLoading is false, and there are two predictions, so
        // the list branch renders two rows, each followed by a divider.
        AutoCompleteTextView(
            modifier = Modifier,
            query = "Preview query",
            queryLabel = "Preview Label",
            contentDescriptionLabel = "Title",
            isLoading = false,
            autoFocus = true,
            predictions = platforms,
            onQueryChanged = {},
            onSearch = {},
            onClearPressed = {},
            itemContent = { item ->
                Text(text = item)
            },
        )
    }
}
