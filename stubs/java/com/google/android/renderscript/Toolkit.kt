// Small working replacement for the RenderScript intrinsics replacement toolkit, which no registry
// serves: see the README. Only the blur that the app calls.
package com.google.android.renderscript

import android.graphics.Bitmap

object Toolkit {

    /**
     * A new bitmap of the same size, each channel averaged over a (2 * radius + 1) square around
     * each pixel: a horizontal then a vertical box pass, the edges repeating their last pixel.
     */
    fun blur(inputBitmap: Bitmap, radius: Int = 5): Bitmap {
        require(radius in 1..25) { "radius must be between 1 and 25" }
        val width = inputBitmap.width
        val height = inputBitmap.height
        val pixels = IntArray(width * height)
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val horizontal = IntArray(pixels.size)
        boxPass(pixels, horizontal, width, height, radius, 1, width)
        val result = IntArray(pixels.size)
        boxPass(horizontal, result, height, width, radius, width, 1)
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        output.setPixels(result, 0, width, 0, 0, width, height)
        return output
    }

    /** Averages along lines of [length] pixels, [step] apart within a line and [lineStep] apart between lines. */
    private fun boxPass(source: IntArray, target: IntArray, length: Int, lines: Int, radius: Int, step: Int, lineStep: Int) {
        val window = 2 * radius + 1
        for (line in 0 until lines) {
            val start = line * lineStep
            val sums = IntArray(4)
            for (offset in -radius..radius) add(sums, source[start + offset.coerceIn(0, length - 1) * step], 1)
            for (i in 0 until length) {
                target[start + i * step] = ((sums[0] / window) shl 24) or ((sums[1] / window) shl 16) or
                    ((sums[2] / window) shl 8) or (sums[3] / window)
                add(sums, source[start + (i + radius + 1).coerceAtMost(length - 1) * step], 1)
                add(sums, source[start + (i - radius).coerceAtLeast(0) * step], -1)
            }
        }
    }

    private fun add(sums: IntArray, color: Int, sign: Int) {
        sums[0] += sign * (color ushr 24)
        sums[1] += sign * ((color shr 16) and 0xFF)
        sums[2] += sign * ((color shr 8) and 0xFF)
        sums[3] += sign * (color and 0xFF)
    }
}
