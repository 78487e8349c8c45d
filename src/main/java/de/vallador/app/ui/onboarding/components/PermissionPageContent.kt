/*
 * Renders one onboarding page from an OnBoardingPages value: a centered image, a heading title,
 * body text and, only when the page supplies a label, a button that forwards clicks to
 * onButtonClicked. Everything sits in one vertically scrolling column, and the same scroll state
 * drives the fading edges. A one-shot effect waits one second after first composition, then lets
 * the button take focus and, if shouldRequestFocusToHeading is true, moves focus to the title.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.vallador.app.ui.onboarding.OnBoardingPages
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.theme.Dimensions
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import kotlinx.coroutines.delay

@Composable
fun PermissionPageContent(
    onBoardingPages: OnBoardingPages,
    onButtonClicked: () -> Unit,
    shouldRequestFocusToHeading: Boolean = false
) {
    // Remembered so the same requester survives recomposition; it is attached to the title, so
    // requestFocus in the effect below lands there.
    val focusRequester = remember { FocusRequester() }

    // Handle focus redirection with a delay
    val buttonFocusable = remember { mutableStateOf(value = false) }
    // One state object is passed to both verticalScroll and fadingEdges, so the fade follows the
    // actual scroll position.
    val scrollState = rememberScrollState()
    // navigationBarsPadding comes after verticalScroll, so the inset is added inside the scrolled
    // content and scrolls with it, while the horizontal padding before it stays fixed.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
            .padding(horizontal = 35.dp)
            .verticalScroll(scrollState)
            .navigationBarsPadding()
            .fadingEdges(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(125.dp))
        // A null contentDescription makes the image decorative for screen readers; the test tag
        // still lets UI tests find it.
        Image(
            painter = painterResource(id = onBoardingPages.image),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .semantics {
                    testTag =
                        CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.LOGO_IMAGE
                            .getFullIdentifier()
                }
        )

        // A plain Text cannot take focus on its own, so focusable is needed for the requester's
        // requestFocus call to succeed; heading lets screen readers jump to it.
        Text(
            text = stringResource(id = onBoardingPages.title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .focusRequester(focusRequester)
                .focusable()
                .semantics {
                    heading()
                    testTag = CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.TITLE
                        .getFullIdentifier()
                },
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.h1
        )
        // Also focusable, so keyboard or D-pad focus can stop on the body text, but no requester
        // targets it.
        Text(
            text = stringResource(id = onBoardingPages.text),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 32.dp)
                .focusable()
                .semantics {
                    testTag = CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.SUBTITLE
                        .getFullIdentifier()
                },
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )
        Spacer(modifier = Modifier.weight(weight = 1f))
        // With a null bottomTextResourceId no button is drawn, and onButtonClicked cannot be
        // triggered from this page.
        onBoardingPages.bottomTextResourceId?.let { buttonTextResId ->
            Button(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .height(height = Dimensions.buttonHeight)
                    .focusable(enabled = buttonFocusable.value)
                    .semantics {
                        testTag = CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.TOP_BUTTON
                            .getFullIdentifier()
                    },
                colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary),
                shape = RoundedCornerShape(8.dp),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
                onClick = onButtonClicked
            ) {
                Text(text = stringResource(id = buttonTextResId), style = AppTheme.typography.body)
            }
        }

        // Keyed on Unit, so the effect runs once each time this content enters composition, not on
        // recomposition. If the page leaves and re-enters composition, the one-second delay starts
        // again. Example: with shouldRequestFocusToHeading true, the button becomes focusable at
        // about 1000 ms and focus moves to the title at the same moment.
        LaunchedEffect(key1 = Unit) {
            delay(timeMillis = 1000)
            buttonFocusable.value = true
            // With the default false, only the button's focusability changes and focus stays
            // wherever it was.
            if (shouldRequestFocusToHeading) focusRequester.requestFocus()
        }
        Spacer(modifier = Modifier.height(height = 50.dp))
    }
}

@Preview
@Composable
private fun PermissionPageContentPreview() {
    // AppTheme must wrap the content so that AppTheme.colors and typography resolve; the preview
    // shows the provider's first page with the heading-focus flag left false.
    AppTheme {
        PermissionPageContent(
            onBoardingPages = OnBoardingPagesProvider().values.first(),
            onButtonClicked = {}
        )
    }
}
