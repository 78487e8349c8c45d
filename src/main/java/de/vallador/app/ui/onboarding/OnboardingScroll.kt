/*
 * Suspends until the pager has animated one page ahead, or to the last of the given pages.
 */
package de.vallador.app.ui.onboarding

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToNextPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}

suspend fun scrollToLastPage(pagerState: PagerState, pages: List<OnBoardingPages>) {
    pagerState.animateScrollToPage(pages.lastIndex)
}
