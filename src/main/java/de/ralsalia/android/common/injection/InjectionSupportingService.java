package de.ralsalia.android.common.injection;

import android.app.Service;

/**
 * A service which also supports injection.
 *
 */
public abstract class InjectionSupportingService extends Service {

	@Override
	public void onCreate() {
		// Uses the application context, which must implement InjectionSupport.
		super.onCreate();

        // get application context and inject references
		((InjectionSupport) getApplicationContext()).inject(this);
	}

}
