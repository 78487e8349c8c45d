/*
 * Renders one onboarding page as a scrolling column over a vertical gradient from the theme
 * background colour to its primary colour. The page's image, title and body text come from the
 * resource ids in OnBoardingPages. One scroll state is shared by verticalScroll and fadingEdges,
 * so both follow the same scroll position. The preview shows the first entry of introPageList
 * inside AppTheme.
 */
package de.vallador.app.ui.onboarding.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.vallador.app.ui.onboarding.OnBoardingPages
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

@Composable
fun IntroPageContent(onBoardingPages: OnBoardingPages) {
	val scrollState = rememberScrollState()
	// Modifier order matters here: horizontal padding comes before verticalScroll, so the scroll
	// area itself is inset. The 125 dp top padding and the navigation bar padding come after it,
	// so they sit inside the content and scroll away with it. An infinite end offset makes the
	// gradient run the full drawn height.
	Column(
		modifier = Modifier
			.fillMaxSize()
			.background(
				brush = Brush.linearGradient(
					colors = listOf(
						AppTheme.colors.background,
						AppTheme.colors.primary
					),
					start = Offset.Zero,
					end = Offset(0f, Float.POSITIVE_INFINITY)
				)
			)
			.padding(horizontal = 35.dp)
			.verticalScroll(scrollState)
			.padding(top = 125.dp)
			.navigationBarsPadding()
			.fadingEdges(scrollState),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		// A null content description marks the logo as decorative for accessibility services,
		// while the test tag still lets tests find it.
		Image(
			painter = painterResource(id = onBoardingPages.image),
			contentDescription = null,
			modifier = Modifier
				.align(Alignment.CenterHorizontally)
				.semantics {
					testTag =
						CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.LOGO_IMAGE.fullIdentifier
				}
		)
		Text(
			modifier = Modifier
				.fillMaxWidth()
				.padding(top = 16.dp)
				.focusable()
				.semantics {
					// Marking the title as a heading lets screen readers jump to it, and focusable
					// lets it take focus.
					heading()
					testTag =
						CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.TITLE.fullIdentifier
				},
			text = stringResource(id = onBoardingPages.title),
			color = AppTheme.colors.onPrimary,
			style = AppTheme.typography.h1,
			textAlign = TextAlign.Center
		)
		Text(
			modifier = Modifier
				.fillMaxWidth()
				.padding(top = 32.dp)
				.focusable()
				.semantics {
					testTag =
						CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.SUBTITLE.fullIdentifier
				},
			text = stringResource(id = onBoardingPages.text),
			color = AppTheme.colors.onPrimary,
			style = AppTheme.typography.body,
			textAlign = TextAlign.Center
		)
		// Keeps 30 dp of space below the subtitle at the end of the scrolled content.
		Spacer(modifier = Modifier.height(30.dp))
	}
}

@Composable
private fun IntroPageContentPreview() {
	AppTheme {
		// first() throws if introPageList is empty.
		IntroPageContent(onBoardingPages = introPageList.first())
	}
}
