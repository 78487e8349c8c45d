/*
 * Holds the title of a section header for HeadlineAdapter.
 */
package de.ralsalia.android.common.ui.adapter;

public class Headline {
    protected String title;

    public String getTitle() {
        return title;
    }

    public Headline() {
        this(null);
    }

    public Headline(String title) {
        this.title = title;
    }
}
