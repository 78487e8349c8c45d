/*
 * Draws a white delete icon with side padding inside a box and stores the index given at
 * construction under the clearQueryIconKey semantics property, so each icon can be found by that
 * index.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

internal class ClearQueryIcon(private val index : Int) {

    @Composable
    operator fun BoxScope.invoke() {
        // The content description is null, so the icon itself gives screen readers no text.
        Icon(
            modifier = Modifier
                .padding(horizontal = 25.dp)
                .semantics { clearQueryIconKey = index },
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            tint = Color.White,
        )
    }
}
