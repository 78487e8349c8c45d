/*
 * Renders one history row as a swipeable card. The card shows a history icon and the entry text.
 * The rest of the row is a hidden delete icon on the end side. The row keeps no state of its own
 * beyond the remembered reveal state; taps and delete clicks go straight to the caller's lambdas.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.charlex.compose.RevealDirection
import de.charlex.compose.RevealSwipe
import de.charlex.compose.rememberRevealState
import de.vallador.app.ui.theme.AppTheme

/**
 * One entry of the search history: a tap searches it again, an end-to-start swipe reveals the
 * delete action, which hands the entry to [onEntryDeleted].
 */
@Composable
fun SearchEntryItem(
    entry: String,
    onSearchClick: () -> Unit,
    onEntryDeleted: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, and then full width and a 3dp vertical gap between rows.
    // Only end-to-start swipes are allowed. So the start background, painted in the app background
    // colour, never shows, while the end background in the error colour carries the white delete
    // icon. Both action labels are null.
    RevealSwipe(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        onContentClick = onSearchClick,
        backgroundStartActionLabel = null,
        backgroundEndActionLabel = null,
        onBackgroundEndClick = { onEntryDeleted(entry) },
        shape = MaterialTheme.shapes.large,
        backgroundCardStartColor = AppTheme.colors.background,
        backgroundCardEndColor = AppTheme.colors.error,
        card = { shape, content ->
            Card(shape = shape, content = content)
        },
        state = rememberRevealState(directions = setOf(RevealDirection.EndToStart)),
        hiddenContentEnd = {
            Icon(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(horizontal = 25.dp),
                imageVector = Icons.Default.Delete,
                contentDescription = null,
                tint = Color.White,
            )
        },
    ) {
        // The row fills the card and paints the app background, so the card's own colour does not
        // show through the padding.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Decorative: no content description, so only the entry text is read out.
            Icon(imageVector = Icons.Default.History, contentDescription = null)
            Text(
                text = entry,
                modifier = Modifier.padding(horizontal = 16.dp),
                color = AppTheme.colors.primary,
            )
        }
    }
}
