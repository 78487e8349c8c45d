/*
 * Runs a five-page onboarding pager whose pages come from createOnboardingPages: three INTRO
 * slides, a NOTIFICATIONS page and a final OFFERS page that asks for location. The pager starts
 * with only the first four pages, and the OFFERS page is added once the caller sets
 * scrollToNextItem or scrollToLastItem, after which the pager scrolls to it. Permission buttons
 * hand control back to the caller through the two callbacks. Side effects tied to the current page
 * set the status bar style and announce the page position to accessibility services. On the OFFERS
 * page, swiping, the dots and the announcement are all turned off.
 */
package de.vallador.app.ui.onboarding

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.components.DotsIndicator
import de.vallador.app.ui.onboarding.components.IntroPageContent
import de.vallador.app.ui.onboarding.components.PermissionPageContent
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.announceForAccessibility
import kotlinx.coroutines.launch

/* Intro Sliders */

@Composable
fun OnboardingPage(
    onHandleNotificationPermission: () -> Unit,
    onHandleLocationPermission: () -> Unit,
    scrollToNextItem: Boolean?,
    scrollToLastItem: Boolean?
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The list is rebuilt on every recomposition rather than remembered; all code below reads it
    // by index, and none of the effects are keyed on it.
    val onboardingContent = createOnboardingPages()
    // The pager starts with 4 of the 5 pages; dropLast(1) hides the final OFFERS page, so OFFERS
    // must stay last in createOnboardingPages.
    var pageCount by remember { mutableIntStateOf(onboardingContent.dropLast(1).size) }
    // The lambda reads the pageCount state, so raising pageCount from 4 to 5 later makes the pager
    // grow without recreating pagerState.
    val pagerState = rememberPagerState {
        pageCount
    }
    // This effect is keyed on the flag's value, so any non-null change, whether true or false,
    // reveals the OFFERS page and advances. A null value does nothing, and sending the same value
    // again does not rerun the effect.
    LaunchedEffect(scrollToNextItem) {
        scrollToNextItem?.let {
            // The count is raised before the scroll is launched so that index 4 already exists in
            // the pager when the scroll runs.
            pageCount = onboardingContent.size
            coroutineScope.launch {
                scrollToNextPage(pagerState)
            }
        }
    }
    // Unlike the effect above, only true triggers here, while false and null leave the pager at
    // four pages.
    LaunchedEffect(scrollToLastItem) {
        if (scrollToLastItem == true) {
            pageCount = onboardingContent.size
            coroutineScope.launch {
                scrollToLastPage(pagerState, onboardingContent)
            }
        }
    }
    val currentPageType = onboardingContent.getOrNull(pagerState.currentPage)?.onboardingType
    // This effect is keyed on the page type rather than the index, so the status bar style is
    // applied again only when the type changes. For example, moving from index 2 (INTRO) to index
    // 3 (NOTIFICATIONS) switches the style, while moving from 0 to 1 does not. If the context is
    // not a ComponentActivity, nothing happens.
    LaunchedEffect(currentPageType) {
        (context as? ComponentActivity)?.enableEdgeToEdge(
            statusBarStyle = if (
                onboardingContent.getOrNull(pagerState.currentPage)?.onboardingType == OnboardingType.INTRO
            ) {
                SystemBarStyle.dark(
                    scrim = Color.Transparent.toArgb()
                )
            } else {
                SystemBarStyle.light(
                    scrim = Color.Transparent.toArgb(),
                    darkScrim = Color.Transparent.toArgb()
                )
            }
        )
    }
    // Announces "page X of Y" on every page change except to OFFERS. Y counts the non-OFFERS
    // pages, so it is 4. For example, landing on index 3 announces position 4 of 4.
    LaunchedEffect(pagerState.currentPage) {
        if (onboardingContent[pagerState.currentPage].onboardingType != OnboardingType.OFFERS) {
            val pageSelectedDescription = context.getString(
                R.string.accessibility_onboarding_selected_page,
                (pagerState.currentPage + 1).toString(),
                onboardingContent.count {
                    it.onboardingType != OnboardingType.OFFERS
                }.toString()
            )
            announceForAccessibility(context, pageSelectedDescription)
        }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            userScrollEnabled = onboardingContent[pagerState.currentPage].onboardingType != OnboardingType.OFFERS
        ) { index ->
            if (onboardingContent[index].onboardingType == OnboardingType.INTRO) {
                IntroPageContent(onboardingContent[index])
            } else {
                Box(modifier = Modifier) {
                    // Only NOTIFICATIONS and OFFERS pages reach this branch. A button on any page
                    // other than NOTIFICATIONS, which in this list means OFFERS, requests
                    // location. Heading focus is requested only on OFFERS.
                    PermissionPageContent(
                        onBoardingPages = onboardingContent[index],
                        onButtonClicked = {
                            if (onboardingContent[index].onboardingType == OnboardingType.NOTIFICATIONS) {
                                onHandleNotificationPermission()
                            } else {
                                onHandleLocationPermission()
                            }
                        },
                        shouldRequestFocusToHeading = onboardingContent[index].onboardingType == OnboardingType.OFFERS
                    )
                }
            }
        }
        // The skip link appears only on INTRO pages.
        if (onboardingContent[pagerState.currentPage].onboardingType == OnboardingType.INTRO) {
            Text(
                text = stringResource(id = R.string.onboarding_skip),
                color = AppTheme.colors.onPrimary,
                style = AppTheme.typography.bodySmall,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 70.dp, end = 35.dp)
                    .clickable {
                        coroutineScope.launch {
                            // With three INTRO pages first, this resolves to index 3, the
                            // NOTIFICATIONS page. The jump is instant, without animation, and it
                            // depends on INTRO pages preceding all others in the list.
                            val firstNonIntroPage = onboardingContent.indexOfFirst {
                                it.onboardingType != OnboardingType.INTRO
                            }
                            pagerState.scrollToPage(firstNonIntroPage)
                        }
                    }
                    .semantics {
                        role = Role.Button
                        // The test tag lets UI tests find the skip link, because the Text itself
                        // has no button semantics apart from the role set here.
                        testTag = CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.SKIP_BUTTON.fullIdentifier
                    }
            )
        }
        // The dots are hidden on OFFERS, so they only ever cover indices 0 to 3, matching
        // totalDots of 4.
        if (onboardingContent[pagerState.currentPage].onboardingType != OnboardingType.OFFERS) {
            // The light onPrimary colour is used over INTRO slides and background_1 on permission
            // pages. The unselected dots use the same colour at 30% alpha.
            val selectedColor = if (onboardingContent
                .getOrNull(pagerState.currentPage)?.onboardingType == OnboardingType.INTRO
            ) {
                AppTheme.colors.onPrimary
            } else {
                AppTheme.colors.background_1
            }
            val unselectedColor = if (onboardingContent
                .getOrNull(pagerState.currentPage)?.onboardingType == OnboardingType.INTRO
            ) {
                AppTheme.colors.onPrimary.copy(alpha = 0.3f)
            } else {
                AppTheme.colors.background_1.copy(0.3f)
            }
            DotsIndicator(
                totalDots = onboardingContent.count {
                    it.onboardingType != OnboardingType.OFFERS
                },
                selectedIndex = pagerState.currentPage,
                selectedColor = selectedColor,
                unSelectedColor = unselectedColor,
                modifier = Modifier
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
            )
        }
    }
}

@Preview
@Composable
fun PageContentPreview() {
    AppTheme {
        // Because false is non-null, the next-page effect fires in the preview as well as the
        // last-page one, and both launch scrolls on the five-page pager.
        OnboardingPage({}, {}, false, true)
    }
}

/**
 * Order matters here: OFFERS must stay last for dropLast(1), and INTRO pages must come first for
 * the skip target and the dot colours. Only the NOTIFICATIONS and OFFERS entries set
 * bottomTextResourceId for their permission button.
 */
private fun createOnboardingPages(): List<OnBoardingPages> {
    return listOf(
        OnBoardingPages(
            image = R.drawable.onboarding_benefits,
            title = R.string.onboarding_page_benefits_title,
            text = R.string.onboarding_page_benefits_text,
            onboardingType = OnboardingType.INTRO
        ),
        OnBoardingPages(
            image = R.drawable.onboarding_coupons,
            title = R.string.onboarding_page_coupons_title,
            text = R.string.onboarding_page_coupons_text,
            onboardingType = OnboardingType.INTRO
        ),
        OnBoardingPages(
            image = R.drawable.onboarding_list,
            title = R.string.onboarding_page_list_title,
            text = R.string.onboarding_page_list_text,
            onboardingType = OnboardingType.INTRO
        ),
        OnBoardingPages(
            image = R.drawable.onboarding_reminders,
            title = R.string.onboarding_page_reminders_title,
            text = R.string.onboarding_page_reminders_text,
            bottomTextResourceId = R.string.onboarding_page_button_enable_notifications,
            onboardingType = OnboardingType.NOTIFICATIONS
        ),
        OnBoardingPages(
            image = R.drawable.onboarding_location,
            title = R.string.onboarding_page_offers_title,
            text = R.string.onboarding_page_offers_text,
            bottomTextResourceId = R.string.onboarding_page_button_use_location,
            onboardingType = OnboardingType.OFFERS
        )
    )
}
