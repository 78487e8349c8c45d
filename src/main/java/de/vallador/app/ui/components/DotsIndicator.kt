/*
 * Draws a horizontal row of small circular dots, one for each index from 0 to totalDots - 1. The
 * dot whose index equals selectedIndex is filled with selectedColor, and all the others use
 * unSelectedColor. A preview shows five dots with one of them highlighted.
 */
package de.vallador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.theme.GrayLight2
import de.vallador.app.ui.theme.LightYellow

@Composable
fun DotsIndicator(
    totalDots: Int,
    selectedIndex: Int,
    selectedColor: Color,
    unSelectedColor: Color,
    modifier: Modifier = Modifier
) {
    // Wrapping width and height lets the row take only the space its dots need instead of filling
    // the parent.
    LazyRow(
        modifier = modifier
            .wrapContentWidth()
            .wrapContentHeight(),
    ) {
        // A totalDots of 0 gives an empty row. A selectedIndex outside 0 until totalDots
        // highlights no dot at all.
        items(totalDots) { index ->
            if (index == selectedIndex) {
                // Both branches draw a 7 dp circle; only the fill colour differs.
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(selectedColor)
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(unSelectedColor)
                )
            }

            // A spacer is added after every dot except the last, so nothing trails the final dot.
            if (index != totalDots - 1) {
                Spacer(
                    modifier = Modifier
                        .padding(horizontal = 2.dp)
                )
            }
        }
    }
}

@Composable
@Preview
private fun DotsIndicatorPreview() {
    AppTheme {
        // With 5 dots and selectedIndex 2, the third dot is drawn in LightYellow and the other
        // four in GrayLight2.
        DotsIndicator(5, 2, LightYellow, GrayLight2, modifier = Modifier)
    }
}
