package de.ralsalia.android.common.injection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An InjectionActivity is used to support dependency injection. This means that if an activity you start can use
 * <code>@Inject</code> fields in its activity and the instance will be injected.
 *
 */
public class InjectionSupportingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first. The cast throws ClassCastException if the application does
        // not implement InjectionSupport.
        super.onCreate(savedInstanceState);

        // get application context and inject references
        ((InjectionSupport) getApplication()).inject(this);
    }
}
