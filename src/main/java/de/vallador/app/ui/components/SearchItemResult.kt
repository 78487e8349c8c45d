/*
 * Draws one PlatformData prediction as two stacked texts, with the name in bold above its url and
 * both in the theme's primary colour, ready to be passed to Search as itemContent.
 */
package de.vallador.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp

import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.shared.data.network.login.PlatformData

@Composable
fun SearchItemResult(
    item: PlatformData
) {
    // Top arrangement and start alignment put the name first, left-aligned, with the url 5 dp
    // below it.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            item.name,
            modifier = Modifier
                .semantics {
                    // Test tags come from the shared identifier table, so UI tests can find the
                    // title and subtitle separately.
                    testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_ITEM_TITLE.fullIdentifier
                },
            color = AppTheme.colors.primary,
            style = AppTheme.typography.bodyBold,
        )
        // The url uses the regular body style, so it differs from the name only by weight and the
        // top padding.
        Text(
            text = item.url,
            modifier = Modifier
                .padding(top = 5.dp)
                .semantics {
                    testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_ITEM_SUBTITLE.fullIdentifier
                },
            color = AppTheme.colors.primary,
            style = AppTheme.typography.body,
        )

    }

}
