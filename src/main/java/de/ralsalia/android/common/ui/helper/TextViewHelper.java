/*
 * Sets text on TextViews found by id under one root view, and returns the helper so that calls can
 * be chained.
 */
package de.ralsalia.android.common.ui.helper;

import android.view.View;
import android.widget.TextView;

public class TextViewHelper {
    private final View view;

    public TextViewHelper(View view) {
        this.view = view;
    }

    public TextViewHelper setText(int id, String text) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
        return this;
    }
}
