/*
 * Makes a row view for one object, with currentView passed along.
 */
package de.ralsalia.android.common.ui;

import android.view.View;

public interface ViewFactory<T> {
    View getView(T object, View currentView);
}
