/*
 * Describes a platform as read from JSON, with Gson's SerializedName mapping the "css" and color
 * keys onto these fields, and turns its nested hex color codes into Android color ints. toColorSet
 * converts all four codes together. If any code is null or cannot be parsed, the error is reported
 * through SmfSentry and the whole set falls back to Platform.ColorSet.defaultValues(), even when
 * the other codes were valid.
 */
package de.vallador.app.platform

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import de.smf.setup.SmfSentry
import java.util.Objects

data class PlatformResponse(
    var name : String? = null,

    @SerializedName("css") var cssURL : String? = null,

    var colors: ColorSetResponse? = null,

    var platformId : Int,
    var platformName: String,
    var platformType: String,
    var platformUrl: String
) {
    data class ColorSetResponse(
        @SerializedName("headlines") var hexcodeHeadlines : String? = null,
        @SerializedName("cta_1") var hexcodePrimary : String? = null,
        @SerializedName("cta_2") var hexcodeSecondary : String? = null,
        @SerializedName("mobile_header") var hexcodeHeader : String? = null
    ) {
        fun toColorSet(): Platform.ColorSet =
            try {
                Platform.ColorSet(
                    primary = getColorInt(hexcodePrimary),
                    secondary = getColorInt(hexcodeSecondary),
                    header = getColorInt(hexcodeHeader),
                    headline = getColorInt(hexcodeHeadlines)
                )
            } catch (e: Exception) {
                SmfSentry.capture(e)
                // could not read colors
                Platform.ColorSet.defaultValues()
            }

        @Throws(IllegalArgumentException::class)
        private fun getColorInt(colorCode: String?): Int {
            // A missing leading '#' is added, so "ff8800" and "#ff8800" give the same color. A
            // null code throws NullPointerException here, which toColorSet catches.
            val cssColor =
                if (Objects.requireNonNull(colorCode, "Can't parse Color color from 'null'")!!.startsWith("#")) {
                    colorCode
                } else {
                    "#$colorCode"
                }
            return Color.parseColor(cssColor)
        }
    }
}
