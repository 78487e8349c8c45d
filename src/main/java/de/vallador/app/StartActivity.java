/*
 * Routing screen shown at launch. It applies the stored locale, then starts exactly one of
 * onboarding, the website or the offline page, passing along the launch intent's extras, and
 * finishes. Onboarding comes first whenever the prefs say it has not been shown yet. Otherwise
 * connectivity decides between the website and the offline page.
 */
package de.vallador.app;

import android.os.Bundle;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.onboarding.OnBoardingActivity;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.preferences.LocalPrefs;
import de.vallador.app.website.WebsiteActivity;
import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.Intents;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.util.ConnectivityUtil;

import javax.inject.Inject;

public class StartActivity extends BaseActivity {
	private static final Logger log = Logger.get(StartActivity.class);

	@Inject PlatformService platformService;
	@Inject Configuration configuration;
	@Inject LocalPrefs prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((VallaDorApplication) getApplication()).applyStoredLocale();

		super.onCreate(savedInstanceState);

		if (!prefs.getOnBoardingShown())
			Intents.create(this, OnBoardingActivity.class)
				.withExtrasFromIntent(getIntent())
				.startActivity();
		else if (ConnectivityUtil.hasInternetConnection(this))
			proceedToWebsite();
		else
			proceedToOfflinePage();

		// Finishing after every branch keeps this router off the back stack.
		finish();
	}

	private void proceedToWebsite() {
		String platformAccessedUrl = configuration.getString("platformAccessedUrl");

		// A missing or empty stored URL falls back to the platform base URI with a trailing slash
		// appended.
		String url = null == platformAccessedUrl || platformAccessedUrl.isEmpty()
			? platformService.getCurrentPlatform().getBaseURI() + "/"
			: platformAccessedUrl;

		WebsiteActivity
			.newIntent(this, url, false)
			.withExtrasFromIntent(getIntent())
			.startActivity();
	}

	private void proceedToOfflinePage() {
		Intents.create(this, OfflineModeActivity.class)
			.withExtrasFromIntent(getIntent())
			.startActivity();
	}
}
