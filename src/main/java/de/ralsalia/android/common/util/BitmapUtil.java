package de.ralsalia.android.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Logger;

import java.io.ByteArrayOutputStream;

/**
 * Utility methods for Bitmaps
 */
public class BitmapUtil {

    private static final Logger log = Logger.get(BitmapUtil.class);

    private BitmapUtil() {
    }

    /**
     * Resizes a Bitmap.<br>
     * NOTE: The bitmap will be recycled automatically after successfully being resized.
     *
     * @param bitmap    The Bitmap to resize
     * @param newWidth  The new width of the Bitmap
     * @param newHeight The new height of the Bitmap
     * @return The resized Bitmap
     */
    public static Bitmap resize(Bitmap bitmap, int newWidth, int newHeight) {

        Assert.notNull(bitmap, "bitmap cannot be null");
        Assert.isTrue(newWidth > 0, "newWidth needs to be greater than zero");
        Assert.isTrue(newHeight > 0, "newHeight needs to be greater than zero");

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // create a matrix manipulation object to resize the image
        Matrix matrix = new Matrix();
        // Float division keeps fractional factors. For example, 200x100 to 100x100 scales by 0.5
        // and 1.0, where integer division would give 0 for the width.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        // create the new Bitmap; the last argument disables filtering
        Bitmap resizedBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        // createBitmap may return the source itself if nothing changes
        if (resizedBmp != bitmap) {
            // After this call the caller must not use the input bitmap, except when createBitmap
            // returned that same object.
            bitmap.recycle();
        }

        log.debug("Resized bitmap from %sx%s to %sx%s", width, height, newWidth, newHeight);
        return resizedBmp;

    }

    /**
     * Adds a padding to the right of a bitmap and returns a copy with the new image size.
     *
     * @param bm             The bitmap to add a padding to
     * @param paddingRightPx The padding to the right in pixels
     * @param paddingARGB    The padding as int encoded ARGB color (for instance <code>0xFF00FF00</code>)
     * @return The padded Bitmap
     */
    public static Bitmap padRight(Bitmap bm, int paddingRightPx, int paddingARGB) {
        // The result is wider by the padding, e.g. 100x50 with 20px gives 120x50. No argument is
        // checked here.
        Bitmap retVal = Bitmap.createBitmap(bm.getWidth() + paddingRightPx, bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retVal);
        // The whole canvas is filled first and the bitmap is drawn over it, so the color stays
        // visible only in the right strip and under transparent source pixels.
        canvas.drawARGB(Color.alpha(paddingARGB), Color.red(paddingARGB), Color.green(paddingARGB), Color.blue(paddingARGB));
        canvas.drawBitmap(bm, 0, 0, null);
        // The input is always recycled, so callers must not reuse it.
        bm.recycle();
        return retVal;
    }

    /**
     * Converts a Bitmap to a byte array.<br>
     * NOTE: To convert back to a bitmap use {@link #fromByteArray(byte[])}
     *
     * @param bitmap The Bitmap
     * @return A byte array
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        Assert.notNull(bitmap, "bitmap cannot be null");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
        return baos.toByteArray();
    }

    /**
     * Converts a byte array to a bitmap
     *
     * @param arr The byte array
     * @return A bitmap
     */
    public static Bitmap fromByteArray(byte[] arr) {
        Assert.notNull(arr, "bytes cannot be null");
        // Returns null instead of throwing when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(arr, 0, arr.length);
    }
}
