/*
 * Builds and shows an AlertDialog whose custom layout holds a ListView of string options, set up
 * through chained with calls before show(). show() inflates the dialog layout, fills the list
 * through DefaultAdapter with rows made by createListItemView, fills and reveals the chosen text
 * views, and registers this object as item click listener. onItemClick then forwards the shown
 * dialog and the clicked position to the listener.
 */
package de.ralsalia.android.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.ralsalia.android.common.function.BiConsumer;
import de.ralsalia.android.common.ui.adapter.DefaultAdapter;
import de.ralsalia.android.common.ui.helper.TextViewHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListDialog implements AdapterView.OnItemClickListener {

    protected final List<String> options;
    protected final Context context;
    protected final int layoutResId;
    protected final int listId;
    /**
     * LinkedHashMap keeps the order of withText calls; a repeated view id keeps its first place
     * but takes the last text.
     */
    protected Map<Integer, String> textViews = new LinkedHashMap<>();
    /**
     * Stays null until show() creates the dialog; onItemClick hands it to the listener.
     */
    protected Dialog dialog;
    /**
     * Both item ids are read only when rows are built, so withItemView must come before show().
     */
    protected int itemViewResId;
    protected int itemTextViewId;
    protected BiConsumer<DialogInterface, Integer> itemClickListener;

    public ListDialog(Context context, int dialogLayoutId, int listViewId, List<String> options) {
        this.context = context;
        this.options = options;
        layoutResId = dialogLayoutId;
        listId = listViewId;
    }

    /**
     * Formats the string resource with the arguments through Context.getString, then stores it
     * like plain text.
     */
    public ListDialog withText(int textViewId, int stringId, Object... formatArgs) {
        return withText(textViewId, context.getString(stringId, formatArgs));
    }

    public ListDialog withText(int textViewId, String text) {
        textViews.put(textViewId, text);
        return this;
    }

    public ListDialog withClickListener(BiConsumer<DialogInterface, Integer> clickListener) {
        itemClickListener = clickListener;
        return this;
    }

    public ListDialog withItemView(int viewId, int textViewId) {
        itemViewResId = viewId;
        itemTextViewId = textViewId;
        return this;
    }

    /**
     * Called by the adapter for every row; subclasses override it to draw some options
     * differently.
     */
    protected View createListItemView(String option, View convertView) {
        View element = ViewUtil.inflateIfNecessary(context, convertView, itemViewResId);
        TextViewHelper textViewHelper = new TextViewHelper(element);
        textViewHelper.setText(itemTextViewId, option);
        return element;
    }

    public void show() {
        View dialogLayout = LayoutInflater.from(context).inflate(layoutResId, null);
        ListView listView = dialogLayout.findViewById(listId);
        listView.setAdapter(new DefaultAdapter<>(options, new ViewFactory<String>() {
            @Override
            public View getView(String option, View convertView) {
                return ListDialog.this.createListItemView(option, convertView);
            }
        }));
        // Every id given to withText must exist in the dialog layout; the view is made visible, so
        // a heading hidden in the layout shows only once text is set.
        for (Map.Entry<Integer, String> heading : textViews.entrySet()) {
            TextView headingView = dialogLayout.findViewById(heading.getKey());
            headingView.setText(heading.getValue());
            headingView.setVisibility(TextView.VISIBLE);
        }
        listView.setOnItemClickListener(this);

        dialog = new AlertDialog.Builder(context).setView(dialogLayout).create();
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener a click does nothing, and this class never closes the dialog itself.
        if (null != itemClickListener) {
            itemClickListener.accept(dialog, position);
        }
    }

}
