package de.ralsalia.android.common.injection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An {@link AppCompatActivity} that supports injection of fields.
 *
 */
public class InjectionSupportingAppCompatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first. The application must implement InjectionSupport, or the cast
        // fails.
        super.onCreate(savedInstanceState);

        // get application context and inject references
        ((InjectionSupport) getApplication()).inject(this);
    }
}
