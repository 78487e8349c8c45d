/*
 * Forwards the launch intent's extras to ConfigActivity or StartActivity and then finishes itself.
 * Because shouldOpenConfigActivity returns false, StartActivity is the one started.
 */
package de.vallador.app;

import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.Intents;

import javax.inject.Inject;

public class SetupActivity extends BaseActivity {

	@Inject Configuration configuration;

	@Override
	protected void onResume() {
		super.onResume();

		if (shouldOpenConfigActivity()) {
			Intents.create(this, ConfigActivity.class)
				.withExtrasFromIntent(getIntent())
				.startActivity();

		} else {
			Intents.create(this, StartActivity.class)
				.withExtrasFromIntent(getIntent())
				.startActivity();
		}

		// Finishing keeps this screen out of the back stack.
		finish();
	}

	private boolean shouldOpenConfigActivity() {
		return false;
	}
}
