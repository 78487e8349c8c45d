/*
 * Shows items grouped under headlines as one flat list of rows. A LinkedHashMap maps each Headline
 * to its list of items. Each section with items takes one headline row followed by one row per
 * item, and a section with no items takes no rows at all. getCount, getItem and getView all walk
 * this map in the same order, so they agree on positions. Every change to the items goes through
 * notifyDataSetChanged, which sorts each section when a comparator is set.
 */
package de.ralsalia.android.common.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.function.BiFunction;
import de.ralsalia.android.common.ui.ViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HeadlineAdapter<T> extends BaseAdapter {
    /**
     * Sections keep the order in which their headlines were first added. Headline does not
     * override equals, so lookups by a plain Headline match only that same instance.
     */
    protected Map<Headline, List<T>> items;
    protected ViewFactory<Headline> headlineViewFactory;
    protected BiFunction<T, View, View> itemViewFactory;
    protected Comparator<T> itemComparator;

    public HeadlineAdapter() {
        this.items = new LinkedHashMap<>();
    }

    public void addItems(Headline headline, List<? extends T> items) {
        Assert.notNull(headline, "headline cannot be null");

        // Creating the list on first use lets later calls with the same headline append to it.
        if(!this.items.containsKey(headline)) {
            this.items.put(headline, new ArrayList<T>());
        }

        this.items.get(headline).addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: sections A with 2 items, B empty and C with 1 give 3 + 0 + 2 = 5 rows.
        int count = 0;
        for(Map.Entry<Headline, List<T>> entry : items.entrySet()) {
            List<T> itemList = entry.getValue();
            count += itemList.size();

            if(!itemList.isEmpty()) {
                count++; // Add one for the headline
            }
        }
        return count;
    }

    public List<T> getItems(Headline headline) {
        Assert.notNull(headline, "headline cannot be null");
        return items.get(headline);
    }

    @Override
    public Object getItem(int position) {
        // offset is the position of the current section's headline row. With A(2 items), B(empty)
        // and C(1 item), position 4 skips A (offset 0, then 1, then 3), skips B, finds 4 > 3 at C,
        // moves to offset 4, and returns C's item at index 0.
        int offset = 0;
        for(Map.Entry<Headline, List<T>> entry : items.entrySet()) {
            List<T> itemList = entry.getValue();
            // Empty sections are skipped here just as in getCount, so the two methods agree on
            // positions.
            if(itemList.isEmpty()) {
                continue;
            }

            if(position == offset) {
                return entry.getKey();
            }

            // Moves past the headline row, so offset now points at the first item of this section.
            offset++;
            if(position < offset + itemList.size()) {
                return itemList.get(position - offset);
            }

            offset += itemList.size();
        }

        throw new IllegalArgumentException("No item found for position " + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headline and item rows have their own layouts, so a recycled row goes only to its own kind.
        return getItem(position) instanceof Headline ? 0 : 1;
    }

    public void clear() {
        // Removes the headlines as well, so the section order starts again from the next addItems.
        items.clear();
        notifyDataSetChanged();
    }

    public void clear(Headline headline) {
        Assert.notNull(headline, "headline cannot be null");

        // Keeps the headline key with an empty list, so its section is hidden but keeps its place
        // in the order.
        if(items.containsKey(headline)) {
            items.get(headline).clear();
            notifyDataSetChanged();
        }
    }

    public void removeItem(Headline headline, Object item) {
        Assert.notNull(headline, "headline cannot be null");

        if(items.containsKey(headline)) {
            // List.remove(Object) drops only the first equal element, and nothing is notified for
            // an unknown headline.
            items.get(headline).remove(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object item = getItem(position);
        if(item instanceof Headline) {
            return getHeadlineView((Headline) item, view, parent);
        }

        // The cast is unchecked; any row that is not a Headline came from one of the List<T>
        // values.
        return getItemView((T) item, view, parent);
    }

    public void setItemComparator(Comparator<T> comparator) {
        this.itemComparator = comparator;
    }

    public void setItemViewFactory(BiFunction<T, View, View> itemViewFactory) {
        this.itemViewFactory = itemViewFactory;
    }

    public void setHeadlineViewFactory(ViewFactory<Headline> headlineViewFactory) {
        this.headlineViewFactory = headlineViewFactory;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorts each section in place, so lists returned by getItems are reordered too.
        if(itemComparator != null) {
            for(List<T> itemList : items.values()) {
                Collections.sort(itemList, itemComparator);
            }
        }

        super.notifyDataSetChanged();
    }

    protected View getItemView(T item, View view, ViewGroup parent) {
        if(itemViewFactory != null) {
            return itemViewFactory.apply(item, view);
        }

        return null;
    }

    protected View getHeadlineView(Headline headline, View view, ViewGroup parent) {
        if(headlineViewFactory != null) {
            return headlineViewFactory.getView(headline, view);
        }

        return null;
    }
}
