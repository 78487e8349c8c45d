/*
 * Shows one developer-settings entry: a title row with a copy icon and a collapse arrow, with the
 * content text below it. A single remembered flag controls both the arrow's rotation and the
 * content's line limit, so one tap updates both at once. The copy action always puts the full
 * content string on the clipboard, even when the text on screen is cut short.
 */
package de.vallador.app.ui.settings.developer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CopyAll
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.vallador.app.ui.theme.AppTheme

@Composable
fun DeveloperOptionItem(
    title: String,
    content: String,
) {
    // Starts as true, so the content first shows one line. Because this uses remember and not
    // rememberSaveable, the flag resets to collapsed whenever the activity is recreated.
    val contentCollapsed = remember { mutableStateOf(true) }
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        // Row containing both the title and the button to minimize
        // content of that item
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Title
            Text(
                modifier = Modifier.weight(1F),
                text = title,
                color = AppTheme.colors.primary,
                style = AppTheme.typography.bodySmallBold,
            )
            // Copy button
            Icon(
                imageVector = Icons.Filled.CopyAll,
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .clickable {
                        // The context was captured from LocalContext during composition, so the
                        // click handler uses that same context for the system service and the
                        // toast.
                        val clipboard = context.getSystemService(
                            Context.CLIPBOARD_SERVICE,
                        ) as ClipboardManager
                        // The clip label is empty, and the clip holds the whole content string
                        // rather than the single line shown while collapsed.
                        val clip = ClipData.newPlainText("", content)
                        clipboard.setPrimaryClip(clip)
                        // Android 13+ already shows its own clipboard popup,
                        // so the toast is only needed on older versions.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                            // S_V2 is API level 32, so this toast appears on API 32 and lower, and
                            // API 33 and above skip it.
                            Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
                        }
                    },
            )
            // Minimize toggle icon
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier
                    .clickable {
                        // Starting from the collapsed state, one tap sets the flag to false. The
                        // arrow then rotates to 180 degrees and maxLines becomes Int.MAX_VALUE, so
                        // the content expands fully. A second tap reverses both.
                        contentCollapsed.value = !contentCollapsed.value
                    }
                    .rotate(if (contentCollapsed.value) 0F else 180F),
            )
        }
        // Content
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = content,
            color = AppTheme.colors.background_7,
            style = AppTheme.typography.subline,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (contentCollapsed.value) 1 else Int.MAX_VALUE,
        )
    }
}

/**
 * The two Preview annotations render this sample entry in both light and night mode inside
 * AppTheme.
 */
@Composable
@Preview(showBackground = true)
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
private fun DeveloperOptionItemPreview() {
    AppTheme {
        DeveloperOptionItem(
            title = "Title",
            content = "Content",
        )
    }
}
