/*
 * Sets image resources on ImageViews found by id under one root view, and returns the helper so
 * that calls can be chained.
 */
package de.ralsalia.android.common.ui.helper;

import android.view.View;
import android.widget.ImageView;

import de.ralsalia.android.common.Assert;

public class ImageViewHelper {
    private final View view;

    public ImageViewHelper(View view) {
        Assert.notNull(view);
        this.view = view;
    }

    public ImageViewHelper setImageResource(int id, int resourceId) {
        ImageView imageView = view.findViewById(id);
        imageView.setImageResource(resourceId);
        return this;
    }
}
