package de.ralsalia.android.common.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Reuses convertView when there is one, else inflates the layout without a parent.
     */
    public static View inflateIfNecessary(Context context, View convertView, int layoutRes) {
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public static View getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
