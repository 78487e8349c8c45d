package de.ralsalia.android.common.injection;

import android.app.ListFragment;
import android.os.Bundle;

/**
 * An Injection list fragment is used to support dependency injection. This means that if a list fragment you start can use
 * <code>@Inject</code> fields in its activity and the instance will be injected.
 *
 */
public class InjectionSupportingListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity() is attached by onCreate. Its application must implement InjectionSupport,
        // or the cast throws ClassCastException.
        super.onCreate(savedInstanceState);

        // get application context and inject references
        ((InjectionSupport) getActivity().getApplication()).inject(this);
    }
}
