package de.vallador.shared.theme

/**
 * A colour of the platform's design, 0-255 per channel.
 */
data class CoreColor(
    val red: Int,
    val green: Int,
    val blue: Int,
    val alpha: Int = 255,
) {
    /**
     * Dark colours take light text and icons; the weights are those of perceived brightness.
     */
    fun isDark(): Boolean = (0.299 * red + 0.587 * green + 0.114 * blue) / 255 < 0.5

    companion object
}

/**
 * "#RRGGBB" or "#AARRGGBB"; null for anything else.
 */
fun CoreColor.Companion.parseColor(hex: String): CoreColor? {
    val digits = hex.trim().removePrefix("#")
    if (digits.length != 6 && digits.length != 8) return null
    val value = digits.toLongOrNull(16) ?: return null
    return CoreColor(
        red = (value shr 16 and 0xFF).toInt(),
        green = (value shr 8 and 0xFF).toInt(),
        blue = (value and 0xFF).toInt(),
        alpha = if (digits.length == 8) (value shr 24 and 0xFF).toInt() else 255,
    )
}
