/*
 * Shows a list of items in an Android list view and narrows it with a text filter. The adapter
 * keeps the caller's full list and a separate list of the rows currently shown, and every
 * position-based method reads only that second list. A call to filter rebuilds the shown rows from
 * the full list through matchesFilter. It then calls notifyDataSetChanged, which sorts the shown
 * rows when a comparator is set and then tells the view to redraw. Row views come from the
 * optional ViewFactory.
 */
package de.ralsalia.android.common.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.function.BiPredicate;
import de.ralsalia.android.common.ui.ViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultAdapter<T> extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list appear only after the next
     * filter call.
     */
    protected final List<T> allItems;
    /**
     * Final, so the list handed out by getItems stays the same object across every filter call.
     */
    protected final List<T> filteredItems;
    protected final ViewFactory<T> itemViewFactory;
    protected BiPredicate<T, String> filterFunction;
    protected Comparator<T> comparator;

    public DefaultAdapter(List<T> items) {
        this(items, null);
    }

    public DefaultAdapter(List<T> items, ViewFactory<T> itemViewFactory) {
        Assert.notNull(items, "items cannot be null");
        this.allItems = items;
        this.itemViewFactory = itemViewFactory;

        // Starts in the order of the given items, and is sorted only once notifyDataSetChanged
        // runs with a comparator set.
        this.filteredItems = new ArrayList<>();
        this.filteredItems.addAll(items); // Initially show all items
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public T getItem(int position) {
        return filteredItems.get(position);
    }

    public List<T> getItems() {
        return filteredItems;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so an item can get a different id after
        // filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(getItem(position), convertView, parent);
    }

    public void setFilterFunction(BiPredicate<T, String> filterFunction) {
        this.filterFunction = filterFunction;
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting here means a caller who edits getItems() directly and then notifies also gets
        // the order back.
        if (comparator != null) {
            Collections.sort(filteredItems, comparator);
        }
        super.notifyDataSetChanged();
    }

    public void filter(String value) {
        List<T> filtered = new ArrayList<>();
        for (T item : allItems) {
            boolean matches = matchesFilter(item, value);

            if (matches) {
                filtered.add(item);
            }
        }
        // Matches are collected first and copied in afterwards, so if matchesFilter throws part
        // way through, the shown rows stay as they were.
        this.filteredItems.clear();
        this.filteredItems.addAll(filtered);
        notifyDataSetChanged();
    }

    protected boolean matchesFilter(T item, String value) {
        // Without a filter function, filtering needs a subclass that overrides this method.
        if (filterFunction == null) {
            throw new UnsupportedOperationException("Cannot filter list, no filter function defined. Set a filter function using setFilterFunction or override matchesFilter() in subclasses");
        }

        return filterFunction.test(item, value);
    }

    protected View getView(T item, View convertView, ViewGroup parent) {
        if (itemViewFactory != null) {
            return itemViewFactory.getView(item, convertView);
        }

        return null;
    }

}
