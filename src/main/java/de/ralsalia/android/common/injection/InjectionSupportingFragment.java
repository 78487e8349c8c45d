package de.ralsalia.android.common.injection;

import android.app.Fragment;
import android.os.Bundle;

/**
 * An Injection fragment is used to support dependency injection. This means that if a fragment you start can use
 * <code>@Inject</code> fields in its activity and the instance will be injected.
 *
 */
public class InjectionSupportingFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity() is attached by onCreate. Its application must implement InjectionSupport,
        // or the cast throws ClassCastException.
        super.onCreate(savedInstanceState);

        // get application context and inject references
        ((InjectionSupport) getActivity().getApplication()).inject(this);
    }
}
