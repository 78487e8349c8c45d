/*
 * Renders one collapsible FAQ section in Jetpack Compose: a title row with an arrow and, when
 * expanded, a list of content elements shown as buttons or markdown text. State is hoisted, so the
 * composable only reads isCollapsed and reports taps through onItemStateChanged. The section
 * changes only after the caller flips the flag and recomposes. The background and text colors, the
 * arrow angle and the spoken description all derive from that one flag. animateContentSize smooths
 * the height change as the content appears or disappears, and two previews show each state.
 */
package de.vallador.app.ui.login.faq

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.vallador.app.R
import de.vallador.app.ui.login.faq.model.ButtonElement
import de.vallador.app.ui.login.faq.model.FaqContentElement
import de.vallador.app.ui.login.faq.model.MarkdownElement
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.theme.Dimensions

import dev.jeziellago.compose.markdowntext.MarkdownText

/**
 * One FAQ section with a tappable title row; the caller owns the isCollapsed flag and flips it from
 * onItemStateChanged.
 */
@Composable
fun FaqItem(
    title: String,
    content: List<FaqContentElement>,
    isCollapsed: Boolean,
    onItemStateChanged: () -> Unit,
    onLinkClicked: (String) -> Unit,
) {
    // The two color pairs swap between states: collapsed uses a primary_5 background with
    // onPrimary text, while expanded uses an onPrimary background with primary text.
    val backgroundColor = if (isCollapsed) {
        AppTheme.colors.primary_5
    } else {
        AppTheme.colors.onPrimary
    }
    val contentColor = if (isCollapsed) {
        AppTheme.colors.onPrimary
    } else {
        AppTheme.colors.primary
    }
    // Remembered so the same source survives recomposition; clickable gets it with indication set
    // to null, so a tap on the title row draws no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // The arrow points at 0 degrees while collapsed and 180 while expanded, and
    // animateFloatAsState animates between them each time the flag changes.
    val rotationState by animateFloatAsState(
        targetValue = if (isCollapsed) 0f else 180f,
        label = "rotationState",
    )

    // Looked up on every recomposition so the spoken description always matches the current flag.
    val stateDescriptionText = if (isCollapsed) {
        stringResource(id = R.string.accessibility_collapsed)
    } else {
        stringResource(id = R.string.accessibility_expanded)
    }

    // background comes before padding, so the rounded background also fills the 16dp inset.
    // animateContentSize eases height changes over 300ms with LinearOutSlowInEasing.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor, RoundedCornerShape(8.dp))
            .padding(horizontal = 16.dp, vertical = 16.dp)
            .animateContentSize(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = LinearOutSlowInEasing,
                ),
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The whole row is the toggle target; tapping it only calls onItemStateChanged and does
        // not change any state itself.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onItemStateChanged,
                )
                .clearAndSetSemantics {
                    // clearAndSetSemantics drops the semantics of the Text and Icon inside the
                    // row, so a screen reader hears one heading button, for example the title
                    // followed by the expanded text.
                    heading()
                    this.role = Role.Button
                    contentDescription = "$title $stateDescriptionText"
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all width the arrow does not need, which keeps the arrow
            // at the right edge even for short titles.
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .semantics { heading() },
                color = contentColor,
                style = AppTheme.typography.bodyBold,
            )
            // The arrow has no description of its own, because the row's combined description
            // already states whether the section is collapsed or expanded.
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_down),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .rotate(rotationState),
                tint = contentColor,
            )
        }
        // The section content is rendered while `isCollapsed` is false.
        if (!isCollapsed) {
            // Elements are drawn in list order below the title; an empty list leaves only the
            // title row, even when expanded.
            content.forEach {
                // Each element is rendered according to its runtime type, either as a
                // ButtonElement or as a MarkdownElement.
                when (it) {
                    is ButtonElement -> {
                        // The click runs the element's own action lambda, not a callback of this
                        // composable.
                        Button(
                            onClick = { it.action() },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp)
                                .height(Dimensions.buttonHeight),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = AppTheme.colors.primary,
                            ),
                            elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
                        ) {
                            // Every button element shows the same QR scanner icon, whatever its
                            // text resource says.
                            Icon(
                                imageVector = Icons.Filled.QrCodeScanner,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                            )
                            // buttonTextColor may be null; Color.Unspecified then lets the Text
                            // take its color from its style or from the button's content color.
                            Text(
                                text = stringResource(id = it.buttonTextResId),
                                modifier = Modifier.padding(start = 8.dp),
                                color = AppTheme.colors.buttonTextColor ?: Color.Unspecified,
                                style = AppTheme.typography.body,
                            )
                        }
                    }

                    is MarkdownElement -> {
                        // A non-empty placeholder list is spread as format arguments, so a
                        // resource such as "%1$s days" with placeholder ["5"] becomes "5 days". An
                        // empty list uses the plain lookup.
                        val text = if (it.placeholder.isNotEmpty()) {
                            stringResource(it.markdownTextResId, *it.placeholder.toTypedArray())
                        } else {
                            stringResource(it.markdownTextResId)
                        }
                        // The body style is copied with the current content color so the markdown
                        // text matches the title in both states.
                        val contentTextStyle =
                            AppTheme.typography.body.copy(
                                color = contentColor,
                            )
                        // Link taps are passed on unchanged to the caller's onLinkClicked with the
                        // link string.
                        MarkdownText(
                            markdown = text,
                            modifier = Modifier.padding(vertical = 8.dp),
                            color = contentColor,
                            style = contentTextStyle,
                            onLinkClicked = onLinkClicked,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Preview with one element of each type and isCollapsed set to false.
 */
@Preview
@Composable
private fun FaqItemPreview() {
    AppTheme {
        // Expanded state with one markdown element and one button whose action does nothing.
        FaqItem(
            title = "Lorem Ipsum Dolor",
            content = listOf(
                MarkdownElement(R.string.login_faq_text_free_of_charge),
                ButtonElement(R.string.scan_qr_code) { },
            ),
            isCollapsed = false,
            onItemStateChanged = {},
            onLinkClicked = {},
        )
    }
}

/**
 * Preview with isCollapsed set to true and an empty content list.
 */
@Preview
@Composable
private fun FaqItemExpandedPreview() {
    AppTheme {
        // Collapsed state with an empty content list, so only the title row and arrow are drawn.
        FaqItem(
            title = "Expanded Item",
            content = listOf(),
            isCollapsed = true,
            onItemStateChanged = {},
            onLinkClicked = {},
        )
    }
}
