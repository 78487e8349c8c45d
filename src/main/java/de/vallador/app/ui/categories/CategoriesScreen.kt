/*
 * Renders a pull-to-refresh list of categories whose sections expand and collapse to show their
 * subcategories. CategoriesScreen collects the view model's state and passes the category list,
 * loading flag and callbacks into CollapsableLazyColumn, which does all the drawing. Header taps
 * on a section with subcategories go back to the view model as a CollapseStateChanged event, and
 * the list redraws from the next emitted state. Taps on leaf sections or subcategories, and
 * pull-to-refresh gestures, go to the caller's callbacks.
 */
package de.vallador.app.ui.categories

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.shared.ui.categories.CategoriesContract
import de.vallador.shared.ui.categories.CategoriesViewModel
import de.vallador.shared.ui.categories.Category

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoriesScreen(
    modifier: Modifier = Modifier,
    viewModel: CategoriesViewModel,
    onRefreshInvoked: () -> Unit,
    onCategorySelected: (categoryName: String, categorySearchString: String) -> Unit
) {
    // The delegated read means every new viewState value recomposes this screen with the updated
    // categories and loading flag.
    val state by viewModel.viewState.collectAsState()
    // Created once here and passed down, so the refresh box and its custom indicator both read the
    // same gesture state.
    val pullRefreshState = rememberPullToRefreshState()

    CollapsableLazyColumn(
        sections = state.categories,
        onCategorySelected = onCategorySelected,
        onCategoryCollapsedStateChanged = { category ->
            viewModel.setEvent(CategoriesContract.Event.CollapseStateChanged(category))
        },
        refreshing = state.isLoading,
        pullRefreshState = pullRefreshState,
        onRefreshInvoked = onRefreshInvoked,
        modifier = modifier
    )
}


@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollapsableLazyColumn(
    sections: List<Category>,
    onCategorySelected: (categoryName: String, categorySearchString: String) -> Unit,
    onCategoryCollapsedStateChanged: (Category) -> Unit,
    refreshing: Boolean,
    pullRefreshState: PullToRefreshState,
    onRefreshInvoked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered across recompositions, so toggling a section keeps the current scroll position.
    val listState: LazyListState = rememberLazyListState()

    // The box never sets the refreshing flag itself: onRefresh only calls the callback, and the
    // spinner stays up for as long as the view model reports isLoading as true.
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = onRefreshInvoked,
        modifier = modifier,
        state = pullRefreshState,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = pullRefreshState,
                isRefreshing = refreshing,
                modifier = Modifier.align(Alignment.TopCenter),
                color = AppTheme.colors.platformPrimary
            )
        }
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .semantics {
                    testTag = CBAccessibilityIdentifiers.Categories.MainScreen.LIST.fullIdentifier
                },
            state = listState
        ) {
            // Each section adds one header item, plus one item per subcategory when it is
            // expanded. For example, an expanded section with 3 subcategories followed by a
            // collapsed one gives 1 + 3 + 1 = 5 items.
            sections.forEachIndexed { sectionIndex, section ->
                val collapsed = section.collapsed

                // Header keys come from the section's position, so inserting or removing a section
                // shifts the keys of every section after it.
                item(
                    key = "header_${sectionIndex}"
                ) {
                    Row( // This is the parent category accessible via touch
                        modifier = Modifier
                            .clickable {
                                // A section without subcategories acts as a leaf and opens
                                // directly with its name and url. Otherwise the tap only asks the
                                // view model to toggle it.
                                if (section.subcategories.isEmpty()) {
                                    onCategorySelected(section.name, section.url)
                                } else {
                                    onCategoryCollapsedStateChanged(section)
                                }
                            }
                            .semantics(mergeDescendants = true) {
                                role = Role.Button
                                testTag =
                                    CBAccessibilityIdentifiers.Categories.MainScreen.CATEGORY.fullIdentifier + "_" + sectionIndex
                            },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = section.name,
                            style = AppTheme.typography.bodyBold,
                            color = AppTheme.colors.primary,
                            modifier = Modifier
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                                .weight(1f)
                        )
                        // The arrow only appears for expandable sections. It points down while
                        // collapsed and up while expanded, and its spoken description matches that
                        // state.
                        if (section.subcategories.isNotEmpty()) {
                            val icon = when (collapsed) {
                                true -> Icons.Default.KeyboardArrowDown
                                else -> Icons.Default.KeyboardArrowUp
                            }
                            val contentDescription = when (collapsed) {
                                true -> stringResource(id = R.string.accessibility_collapsed)
                                else -> stringResource(id = R.string.accessibility_expanded)
                            }
                            Icon(
                                imageVector = icon,
                                contentDescription = contentDescription,
                                modifier = Modifier.padding(end = 16.dp),
                                tint = AppTheme.colors.primary
                            )
                        }
                    }

                    // A collapsed header draws its own full-width divider. An expanded one relies
                    // on the indented dividers under each subcategory instead.
                    if (collapsed) {
                        HorizontalDivider()
                    }
                }

                // Collapsed sections emit no subcategory items at all, so they cost nothing in the
                // lazy list.
                if (!collapsed) {
                    // These items have no explicit key. Their tag suffix is the position within
                    // their own section, so the first subcategory of every section ends in _0.
                    itemsIndexed(
                        items = section.subcategories
                    ) { index, subcategory ->

                        Row( // This is the subcategory accessible via touch
                            modifier = Modifier
                                .clickable {
                                    // The special "ALL_OFFERS_TAG" entry is reported under the
                                    // parent's name. For example, in section "Travel" it calls
                                    // onCategorySelected("Travel", its url), while any other
                                    // subcategory reports its own name.
                                    onCategorySelected(
                                        if (subcategory.name == "ALL_OFFERS_TAG") section.name else subcategory.name,
                                        subcategory.url
                                    )
                                }
                                .padding(vertical = 12.dp)
                                .semantics {
                                    testTag =
                                        CBAccessibilityIdentifiers.Categories.MainScreen.CATEGORY.fullIdentifier + "_" + index
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The fixed 32 dp spacer indents subcategories under their header. It
                            // matches the 32 dp start padding on the divider below.
                            Spacer(Modifier.size(32.dp))

                            // The "all offers" entry gets its title from the string resources.
                            val categoryName = if (subcategory.name == "ALL_OFFERS_TAG") stringResource(id = R.string.lbl_all_category_offers_title) else subcategory.name

                            Text(
                                text = categoryName,
                                modifier = Modifier.weight(1f),
                                style = AppTheme.typography.body,
                                color = AppTheme.colors.primary_1,
                            )
                        }
                        // One divider is drawn per subcategory, inside the same item, so it
                        // scrolls and disappears together with its row.
                        HorizontalDivider(modifier = Modifier.padding(start = 32.dp))
                    }
                }

            }
        }

        // The message only appears once loading has finished with no categories, so an empty list
        // during a refresh shows just the spinner. It is drawn centred on top of the empty list.
        if (sections.isEmpty() && !refreshing) {
            Text(
                text = stringResource(id = R.string.msg_generic_error_refreshing),
                modifier = Modifier
                    .padding(horizontal = 30.dp)
                    .align(Alignment.Center)
                    .semantics { testTag = CBAccessibilityIdentifiers.Categories.MainScreen.NO_DATA.fullIdentifier },
                textAlign = TextAlign.Center
            )
        }
    }
}

@Preview
@Composable
private fun CategoriesScreenPreview() {
    AppTheme {
    }
}
