package de.vallador.app.ui.utils

import androidx.compose.ui.graphics.Color

/**
 * Parses "#RRGGBB" or "#AARRGGBB"; anything else gives null.
 */
fun String.toColor(): Color? =
    runCatching { Color(android.graphics.Color.parseColor(this)) }.getOrNull()
