/*
 * Draws the barcode scanner overlay on top of the camera preview in place of the parent
 * ViewfinderView's own drawing. Each onDraw builds a path of four bands around the framing rect
 * and paints it into a fresh bitmap with the gradient that onSizeChanged put on maskPaint. It then
 * blurs that bitmap and stretches it over the view, so only the frame stays clear. Without a
 * result bitmap it also draws the pulsing laser line and the possible result points, then
 * schedules the next frame.
 */
package de.vallador.app.ui.login.platform.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet

import com.google.android.renderscript.Toolkit
import com.journeyapps.barcodescanner.ViewfinderView

class CBViewFinderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewfinderView(context, attrs) {

    /**
     * Plain paint used only to copy the blurred mask onto the canvas.
     */
    private val bitmapPaint = Paint()
    /**
     * Carries the gradient shader, and has no shader until the first onSizeChanged.
     */
    private val maskPaint = Paint()

    // The gradient spans the view, whose size is known only here, not at construction.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient runs from corner to corner of the view, so no point inside the view reaches
        // the REPEAT tiling.
        maskPaint.shader = LinearGradient(
            0f,
            0f,
            w.toFloat(),
            h.toFloat(),
            Color.parseColor("#99000000"),
            Color.parseColor("#B3000000"),
            Shader.TileMode.REPEAT
        )
    }

    override fun onDraw(canvas: Canvas) {
        refreshSizes()
        // Both values stay null until the camera preview is laid out; returning here draws nothing
        // and schedules no redraw.
        val frame = framingRect ?: return
        val previewFrame = previewSize ?: return
        val width = width
        val height = height
        val exteriorPath = createExteriorPath(frame, width, height)
        // The bitmap is transparent inside the frame and gradient-filled outside it.
        val bitmap = getPathBitmap(exteriorPath, width, height)
        // Only the mask bitmap is blurred, not the camera image, so the frame's edges come out
        // soft; Toolkit.blur returns a new bitmap.
        val blur = Toolkit.blur(bitmap, 10)
        val dstRect = Rect(0, 0, width, height)
        canvas.drawBitmap(blur, null, dstRect, bitmapPaint)

        // A captured result replaces the laser and the points, and this branch schedules no
        // further redraw.
        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.alpha = CURRENT_POINT_OPACITY
            canvas.drawBitmap(resultBitmap, null, frame, paint)
        } else {
            if (laserVisibility) {
                paint.color = laserColor
                // Each frame steps to the next SCANNER_ALPHA entry and wraps at the end, so the
                // line pulses.
                paint.alpha = SCANNER_ALPHA[scannerAlpha]
                scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.size
                val middle = frame.height() / 2 + frame.top
                canvas.drawRect(
                    (frame.left + 2).toFloat(),
                    (middle - 1).toFloat(),
                    (frame.right - 1).toFloat(),
                    (middle + 2).toFloat(),
                    paint
                )
            }

            // Points are scaled by the ratio of view size to preview size: with a view 1080 wide
            // and a preview 540 wide, scaleX is 2, and a point at x 100 is drawn at 200.
            val scaleX = width.toFloat() / previewFrame.width
            val scaleY = height.toFloat() / previewFrame.height

            val currentPossible = possibleResultPoints
            val currentLast = lastPossibleResultPoints
            if (currentLast.isNotEmpty()) {
                val radius = POINT_SIZE / 2

                paint.alpha = CURRENT_POINT_OPACITY / 2
                paint.color = resultPointColor

                for (point in currentLast) {
                    canvas.drawCircle(
                        (point.x * scaleX).toInt().toFloat(),
                        (point.y * scaleY).toInt().toFloat(),
                        radius.toFloat(),
                        paint
                    )
                }
                // Old points are drawn at half opacity and half radius for one frame and then
                // dropped.
                lastPossibleResultPoints.clear()
            }

            if (currentPossible.isNotEmpty()) {
                val radius = POINT_SIZE

                paint.alpha = CURRENT_POINT_OPACITY
                paint.color = resultPointColor

                for (point in currentPossible) {
                    canvas.drawCircle(
                        (point.x * scaleX).toInt().toFloat(),
                        (point.y * scaleY).toInt().toFloat(),
                        radius.toFloat(),
                        paint
                    )
                }
                // Swap
                possibleResultPoints = currentLast
                // Together with the line above, this swap makes the points just drawn the faded
                // set for the next frame, while the emptied list collects new ones.
                lastPossibleResultPoints = currentPossible
                possibleResultPoints.clear()
            }

            // After ANIMATION_DELAY it redraws only the framing rect grown by POINT_SIZE on each
            // side, which keeps the laser and the points animating.
            postInvalidateDelayed(
                ANIMATION_DELAY,
                frame.left - POINT_SIZE,
                frame.top - POINT_SIZE,
                frame.right + POINT_SIZE,
                frame.bottom + POINT_SIZE
            )
        }
    }

    /**
     * Covers everything but the frame with bands above, right, below and left; with a 400x600 view
     * and frame (100, 200, 300, 400), the clear hole spans x 100 to 300 and y 200 to 401, because
     * the side and lower bands use frame.bottom + 1.
     */
    private fun createExteriorPath(frame: Rect, width: Int, height: Int): Path {
        return Path().apply {
            addRect(0f, 0f, width.toFloat(), frame.top.toFloat(), Path.Direction.CW)
            addRect(frame.right.toFloat(), frame.top.toFloat(), width.toFloat(), frame.bottom.toFloat() + 1, Path.Direction.CW)
            addRect(0f, frame.bottom.toFloat() + 1, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat() + 1, Path.Direction.CW)
        }
    }

    /**
     * Returns a new view-sized ARGB_8888 bitmap on each call, transparent except where maskPaint
     * paints the path.
     */
    private fun getPathBitmap(path: Path, width: Int, height: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            Canvas(it).drawPath(path, maskPaint)
        }
}
