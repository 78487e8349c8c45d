/*
 * Converts dp to whole pixels by display density: at density 1.5, 15 dp rounds to 23.
 */
package de.ralsalia.android.common.ui;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
