/*
 * Fades out the top or bottom edge of scrolled content while more of it lies beyond that edge. The
 * content is drawn into an offscreen layer, so the gradient rectangles painted over the edge
 * strips with DstIn blend only with that layer. The content keeps its alpha where the gradient is
 * black and vanishes where it is transparent.
 */
package de.vallador.app.ui.onboarding.components

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.unit.dp

private val FadeLength = 24.dp

/** Fades out the top and bottom edges of scrolled content where there is more of it beyond them. */
fun Modifier.fadingEdges(scrollState: ScrollState): Modifier =
    graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
        .drawWithContent {
            drawContent()
            val fade = FadeLength.toPx()
            if (scrollState.value > 0) {
                fadeEdge(Brush.verticalGradient(listOf(Color.Transparent, Color.Black), startY = 0f, endY = fade), 0f, fade)
            }
            // At maxValue the end has been reached and no bottom fade is drawn. Otherwise the
            // strip runs from fade pixels above the bottom down to the bottom.
            if (scrollState.value < scrollState.maxValue) {
                val top = size.height - fade
                fadeEdge(Brush.verticalGradient(listOf(Color.Black, Color.Transparent), startY = top, endY = size.height), top, fade)
            }
        }

private fun ContentDrawScope.fadeEdge(brush: Brush, top: Float, height: Float) {
    drawRect(brush = brush, topLeft = androidx.compose.ui.geometry.Offset(0f, top),
        size = androidx.compose.ui.geometry.Size(size.width, height), blendMode = BlendMode.DstIn)
}
