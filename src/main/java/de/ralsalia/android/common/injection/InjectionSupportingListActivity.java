package de.ralsalia.android.common.injection;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * An {@link android.app.Activity} which itself also includes a {@link android.widget.ListView}, an InjectionListActivity.
 *
 */
public class InjectionSupportingListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first. The application must implement InjectionSupport, or the cast
        // throws.
        super.onCreate(savedInstanceState);

        // get application context and inject references
        ((InjectionSupport) getApplication()).inject(this);
    }
}
