/*
 * Renders DotsIndicator in a bare ComponentActivity, draws the window into a bitmap and reads the
 * dot colours back from its pixels. drawnDots takes the first row holding a red or blue pixel,
 * moves 3.5 dp down, and scans that row left to right, recording each change into a dot colour,
 * one entry per dot.
 */
package de.vallador.app.ui.components

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import de.vallador.app.ui.theme.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels for getPixel to read.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DotsIndicatorTest {

    /** The colours of the dots from left to right, read off the drawn window along the dots' middle row. */
    private fun drawnDots(total: Int, selected: Int): List<Int> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AppTheme { DotsIndicator(total, selected, Color.Red, Color.Blue) } }
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dotColors = setOf(Color.Red.toArgb(), Color.Blue.toArgb())
        // first throws NoSuchElementException if nothing red or blue was drawn.
        val row = (0 until bitmap.height).first { y -> (0 until bitmap.width).any { bitmap.getPixel(it, y) in dotColors } }
        // 3.5 dp converted with density and truncated by toInt: at density 1.0 this is 3 rows
        // down, at 2.0 it is 7.
        val middle = row + (3.5f * activity.resources.displayMetrics.density).toInt()
        val runs = mutableListOf<Int>()
        var previous = 0
        for (x in 0 until bitmap.width) {
            val pixel = bitmap.getPixel(x, middle)
            // A colour is recorded only when it differs from the pixel before, so each dot's run
            // of pixels yields one entry, provided some other colour lies between two dots.
            if (pixel in dotColors && pixel != previous) runs += pixel
            previous = pixel
        }
        return runs
    }

    @Test
    fun drawsOneDotPerPageWithTheSelectedOneSetApart() {
        val red = Color.Red.toArgb()
        val blue = Color.Blue.toArgb()
        // Index 2 of 5 means the third dot is the selected one.
        assertEquals(listOf(blue, blue, red, blue, blue), drawnDots(5, 2))
        // An index outside the pages leaves every dot unselected.
        assertEquals(listOf(blue, blue, blue), drawnDots(3, 7))
    }
}
