/*
 * Attaches click listeners to buttons found by id under one root view, which is given directly or
 * taken from an activity's content view. Each call returns the helper so that calls can be
 * chained.
 */
package de.ralsalia.android.common.ui.helper;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.ui.ViewUtil;

public class ButtonHelper {
    private final View view;

    public ButtonHelper(View view) {
        Assert.notNull(view);
        this.view = view;
    }

    public ButtonHelper(Activity activity) {
        this(ViewUtil.getContentView(activity));
    }

    public ButtonHelper setOnClickListener(int id, View.OnClickListener onClickListener) {
        // If the id is not under the root view, findViewById returns null and the next line throws
        // a NullPointerException.
        Button button = view.findViewById(id);
        button.setOnClickListener(onClickListener);
        return this;
    }

}
