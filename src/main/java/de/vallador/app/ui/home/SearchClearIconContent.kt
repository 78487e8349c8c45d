/*
 * Shows a clear button only while showClearIcon is true, and pressing the button empties the
 * shared query state.
 */
package de.vallador.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun SearchClearIconContent(
    query: MutableState<String>,
    showClearIcon: MutableState<Boolean>
) {
    // Reading showClearIcon here subscribes this composable to it, so any change recomposes it and
    // adds or removes the button.
    if (showClearIcon.value) {
        IconButton(
            onClick = { query.value = "" }
        ) {
            Icon(imageVector = Icons.Default.Clear, contentDescription = null)
        }
    }
}
