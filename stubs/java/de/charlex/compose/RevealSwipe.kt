// Small working replacement for the RevealSwipe library, which no registry serves: see the
// README. Only what the app calls: a card that slides sideways to reveal an action behind it.
package de.charlex.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

enum class RevealDirection { StartToEnd, EndToStart }

/** How far the card is slid; only towards the allowed [directions]. */
@Stable
class RevealState(val directions: Set<RevealDirection>) {
    internal val offset = Animatable(0f)

    suspend fun reset() = offset.animateTo(0f)
}

@Composable
fun rememberRevealState(
    directions: Set<RevealDirection> = setOf(RevealDirection.StartToEnd, RevealDirection.EndToStart),
): RevealState = remember(directions) { RevealState(directions) }

private val RevealWidth = 80.dp

/**
 * [content] drawn in a [card] that the user slides; behind it the start or end background with its
 * hidden content. A tap on a revealed background runs its action and slides the card back. The
 * action labels, where given, also offer the actions to accessibility services.
 */
@Composable
fun RevealSwipe(
    modifier: Modifier = Modifier,
    onContentClick: (() -> Unit)? = null,
    backgroundStartActionLabel: String?,
    backgroundEndActionLabel: String?,
    onBackgroundStartClick: () -> Unit = {},
    onBackgroundEndClick: () -> Unit = {},
    shape: CornerBasedShape,
    backgroundCardStartColor: Color,
    backgroundCardEndColor: Color,
    card: @Composable (shape: Shape, content: @Composable ColumnScope.() -> Unit) -> Unit,
    state: RevealState = rememberRevealState(),
    hiddenContentStart: @Composable BoxScope.() -> Unit = {},
    hiddenContentEnd: @Composable BoxScope.() -> Unit = {},
    content: @Composable (Shape) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val revealPx = with(LocalDensity.current) { RevealWidth.toPx() }
    val minOffset = if (RevealDirection.EndToStart in state.directions) -revealPx else 0f
    val maxOffset = if (RevealDirection.StartToEnd in state.directions) revealPx else 0f
    val offset = state.offset.value
    val actions = listOfNotNull(
        backgroundStartActionLabel?.let { CustomAccessibilityAction(it) { onBackgroundStartClick(); true } },
        backgroundEndActionLabel?.let { CustomAccessibilityAction(it) { onBackgroundEndClick(); true } },
    )
    Box(modifier = modifier.semantics { if (actions.isNotEmpty()) customActions = actions }) {
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(if (offset < 0f) backgroundCardEndColor else backgroundCardStartColor, shape)
                .clickable(enabled = offset != 0f) {
                    if (offset < 0f) onBackgroundEndClick() else onBackgroundStartClick()
                    scope.launch { state.reset() }
                },
        ) {
            Box(
                modifier = Modifier.width(RevealWidth).fillMaxHeight()
                    .align(if (offset < 0f) Alignment.CenterEnd else Alignment.CenterStart),
                contentAlignment = Alignment.Center,
            ) {
                if (offset < 0f) hiddenContentEnd() else if (offset > 0f) hiddenContentStart()
            }
        }
        Box(
            modifier = Modifier
                .offset { IntOffset(state.offset.value.roundToInt(), 0) }
                .draggable(
                    orientation = Orientation.Horizontal,
                    state = rememberDraggableState { delta ->
                        scope.launch { state.offset.snapTo((state.offset.value + delta).coerceIn(minOffset, maxOffset)) }
                    },
                    // Past half the way it stays open, else it slides back.
                    onDragStopped = {
                        val current = state.offset.value
                        state.offset.animateTo(if (abs(current) > revealPx / 2) (if (current < 0f) minOffset else maxOffset) else 0f)
                    },
                ),
        ) {
            card(shape) {
                Box(
                    modifier = Modifier.fillMaxWidth()
                        .then(if (onContentClick != null) Modifier.clickable { onContentClick() } else Modifier),
                ) {
                    content(shape)
                }
            }
        }
    }
}
