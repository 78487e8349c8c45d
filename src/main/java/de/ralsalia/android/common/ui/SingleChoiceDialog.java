/*
 * Extends ListDialog so that the option at a chosen index gets its own row layout and text view
 * id, while all other options use the normal item view.
 */
package de.ralsalia.android.common.ui;

import android.content.Context;
import android.view.View;

import de.ralsalia.android.common.ui.helper.TextViewHelper;

import java.util.List;

public class SingleChoiceDialog extends ListDialog {

    /**
     * Defaults to 0, so without withSelectedIndex the first option is drawn as selected.
     */
    protected int selectedIndex;
    protected int selectedItemViewResId;
    protected int selectedItemTextViewId;

    public SingleChoiceDialog(Context context, int dialogLayoutId, int listViewId, List<String> options) {
        super(context, dialogLayoutId, listViewId, options);
    }

    public SingleChoiceDialog withSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return this;
    }

    public ListDialog withSelectedItemView(int viewId, int textViewId) {
        selectedItemViewResId = viewId;
        selectedItemTextViewId = textViewId;
        return this;
    }

    @Override
    protected View createListItemView(String option, View convertView) {
        // indexOf finds the first equal string; with options a, b, a and selectedIndex 2 both a
        // rows give 0, so no row is drawn as selected.
        if (options.indexOf(option) != selectedIndex) {
            return super.createListItemView(option, convertView);
        } else {
            View element = ViewUtil.inflateIfNecessary(context, convertView, selectedItemViewResId);
            TextViewHelper textViewHelper = new TextViewHelper(element);
            textViewHelper.setText(selectedItemTextViewId, option);
            return element;
        }
    }
}
