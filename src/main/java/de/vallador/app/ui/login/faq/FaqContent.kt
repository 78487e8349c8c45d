/*
 * Renders the FAQ sheet: a header, one expandable entry per section in the view model's faqState,
 * and a footer with a contact link and three legal links. Section taps pass the section key to
 * FaqViewModel, and the new faqState it emits recomposes the list. Three effects share one list
 * state: one forwards view model effects to the caller, one resets scrolling when the sheet
 * collapses, and one brings an expanded section 5 into view. The title's height is reported upward
 * through onFaqHeaderSizeChanged.
 */
package de.vallador.app.ui.login.faq

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import dev.jeziellago.compose.markdowntext.MarkdownText
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.login.faq.model.SectionKey
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * openUri takes a label and a URL. The footer's markdown links pass an empty label, while the
 * legal links pass their visible text. onFaqHeaderSizeChanged receives the title height in pixels.
 */
@Composable
fun FaqContent(
    faqViewModel: FaqViewModel,
    bottomSheetIsExpanded: Boolean,
    openUri: (String, String) -> Unit, onScanInvoked: () -> Unit,
    onFaqHeaderSizeChanged: (Int) -> Unit
) {

    // This one state is shared by the LazyColumn and both scroll effects, so any scroll they
    // launch moves the visible list.
    val scrollState = rememberLazyListState()
    // Scrolls launched here are tied to this composable's composition. They are not tied to the
    // effect that started them, so a restarting effect does not cancel an earlier scroll.
    val scrollScope = rememberCoroutineScope()

    val faqState by faqViewModel.faqState.collectAsState()

    // Keyed on Unit, so collection starts once when FaqContent enters composition and is not
    // restarted on recomposition. OpenScan is the only effect handled.
    LaunchedEffect(Unit) {
        faqViewModel.effect.collect { effect ->
            when (effect) {
                is FaqEffect.OpenScan -> onScanInvoked()
            }
        }
    }

    // This reruns each time the flag changes. It also runs on first composition, so a sheet that
    // starts collapsed is scrolled to the top immediately.
    LaunchedEffect(bottomSheetIsExpanded) {
        if (!bottomSheetIsExpanded) {
            scrollScope.launch {
                scrollToTop(scrollState)
            }
        }
    }

    // Once section 5 is expanded, scroll it into view (index + 1 skips the header item)
    LaunchedEffect(faqState) {
        // If no section carries the section 5 key, nothing happens. Because the effect is keyed on
        // the whole list, any later state change while section 5 stays expanded scrolls back to it
        // again.
        faqState.firstOrNull { it.key == SectionKey.SECTION_5.key }?.let { section ->
            if (!section.isCollapsed) {
                scrollScope.launch {
                    // The scroll waits 300 ms. The job runs in scrollScope, so a new faqState
                    // arriving during the wait does not cancel it.
                    delay(300)
                    // The index is looked up in the faqState captured when the effect started. For
                    // example, if section 5 is at list index 4, the scroll goes to LazyColumn item
                    // 5, because item 0 is the header.
                    val index = faqState.indexOfFirst { it.key == SectionKey.SECTION_5.key }
                    if (index != -1) scrollState.scrollToItem(index + 1)
                }
            }
        }
    }


    // The sheet fills the width and 95% of the available height, with only the top corners
    // rounded.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.95f)
            .background(
                color = AppTheme.colors.surface,
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
            )
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Item order is fixed: the header is item 0, the sections are items 1 to n, and the footer
        // is item n+1. Any scroll index must account for this.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = scrollState,
            content = {
                item {
                    // onGloballyPositioned fires on each placement, so the caller gets the height
                    // again whenever the layout changes, not just once.
                    Text(
                        text = stringResource(R.string.faq_header_title_label),
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.CenterHorizontally)
                            .padding(bottom = 32.dp)
                            .defaultMinSize(minHeight = 24.dp)
                            .focusable()
                            .semantics {
                                // Marking the title as a heading lets screen readers jump to it.
                                // The test tag makes it findable in UI tests.
                                heading()
                                testTag = CBAccessibilityIdentifiers.PlatformSelection.FaqScreen.TITLE.fullIdentifier
                            }
                            .onGloballyPositioned { layoutCoordinates ->
                                onFaqHeaderSizeChanged(layoutCoordinates.size.height)
                            },
                        color = AppTheme.colors.primary_3,
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography.h3,
                    )

                    MarkdownText(
                        markdown = stringResource(R.string.faq_header_text),
                        style = AppTheme.typography.body.copy(color = AppTheme.colors.background_1),
                        modifier = Modifier.semantics {
                            testTag = CBAccessibilityIdentifiers.PlatformSelection.FaqScreen.HEADER.fullIdentifier
                        },
                    )
                    Spacer(Modifier.height(12.dp))
                }

                items(faqState) { faq ->
                    Spacer(Modifier.height(6.dp))
                    // The toggle callback captures this section's key. Link taps inside an entry
                    // go to the view model's handleLinkListener rather than to openUri.
                    FaqItem(
                        title = stringResource(faq.titleResId),
                        content = faq.content,
                        isCollapsed = faq.isCollapsed,
                        onItemStateChanged = {
                            faqViewModel.onItemStateChanged(faq.key)
                        },
                        onLinkClicked = { url -> faqViewModel.handleLinkListener(url) }
                    )
                    Spacer(Modifier.height(6.dp))
                }

                item {
                    // The contact placeholder string is substituted into the footer text before
                    // the markdown is rendered.
                    MarkdownText(
                        markdown = stringResource(
                            R.string.faq_footer_text,
                            stringResource(R.string.url_contact_placeholder)
                        ),
                        color = AppTheme.colors.primary,
                        style = AppTheme.typography.body.copy(color = AppTheme.colors.primary_3),
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .semantics {
                                testTag = CBAccessibilityIdentifiers.PlatformSelection.FaqScreen.FOOTER.fullIdentifier
                            },
                        onLinkClicked = { link -> openUri("", link) },

                    )
                    // Each legal URL is built by formatting a string resource with the fixed
                    // argument "portal.example".
                    val legalNoticeUrl = stringResource(
                        R.string.legal_notice_url,
                        "portal.example"
                    )
                    val legalNoticeAccessibilityLabel = stringResource(R.string.lbl_legal_notice)
                    val childPrivacyPolicyUrl = stringResource(
                        R.string.privacy_url,
                        "portal.example"
                    )
                    val childPrivacyPolicyAccessibilityLabel = stringResource(R.string.settings_privacy_text)
                    val termsOfUseUrl = stringResource(
                        R.string.terms_of_use_url,
                        "portal.example"
                    )
                    val termsOfUseAccessibilityLabel = stringResource(R.string.settings_terms_text)

                    // In each legal link, the label is both the visible text and the first
                    // argument to openUri. Changing the label string therefore changes what the
                    // caller receives.
                    Text(
                        text = legalNoticeAccessibilityLabel,
                        modifier = Modifier
                            .padding(top = 32.dp)
                            .clickable(
                                onClickLabel = stringResource(R.string.accessibility_link),
                                onClick = {
                                    openUri(
                                        legalNoticeAccessibilityLabel,
                                        legalNoticeUrl
                                    )
                                }
                            ),
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline,
                    )

                    Text(
                        text = childPrivacyPolicyAccessibilityLabel,
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .clickable(
                                onClickLabel = stringResource(R.string.accessibility_link),
                                onClick = {
                                    openUri(
                                        childPrivacyPolicyAccessibilityLabel,
                                        childPrivacyPolicyUrl
                                    )
                                }

                            ),
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline,
                    )

                    Text(
                        text = termsOfUseAccessibilityLabel,
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .clickable(
                                onClickLabel = stringResource(R.string.accessibility_link),
                                onClick = { openUri(termsOfUseAccessibilityLabel, termsOfUseUrl) }
                            ),
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline,
                    )
                    // This spacer leaves room below the last link at the end of the scroll.
                    Spacer(Modifier.height(32.dp))
                }
            })
    }
}

/**
 * The preview wraps empty content in AppTheme, so it shows no part of FaqContent.
 */
@Preview(showBackground = true)
@Composable
private fun FaqContentPreview() {
    AppTheme {

    }

}
