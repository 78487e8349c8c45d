/*
 * Robolectric tests of WebsiteActivity built through setup() for a fixed platform URL, checking
 * through shadows what the bridge's calls do to the WebView, the user context, the app's locale
 * and started activities. The activity is built in a field initializer, so each test gets a fresh
 * one. The offline test replays a WebViewClient load error twice, online and then offline, to
 * check that only the second opens the offline page.
 */
package de.vallador.app.website;

import static de.vallador.app.StandIn.TOKEN_1;
import static de.vallador.app.StandIn.USER_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import de.vallador.app.OfflineModeActivity;
import de.vallador.app.StandIn;
import de.vallador.app.scanner.ScannerActivity;

/** The website's own jobs; its scripts are played by calls to the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteActivityTest {

    private static final String URL = "https://lindgruen.vorteilsportal.example/angebote";

    private final WebsiteActivity activity = Robolectric.buildActivity(WebsiteActivity.class,
            new Intent().putExtra(WebsiteActivity.EXTRA_URL, URL)).setup().get();

    @Test
    public void loadsTheUrlWithTheBridgeAndTheBridgeReachesTheServices() {
        assertEquals(URL, shadowOf(activity.webView).getLastLoadedUrl());
        // The same bridge instance is registered under WebsiteInterface.NAME, the name the page's
        // scripts reach it by.
        assertSame(activity.websiteInterface, shadowOf(activity.webView).getJavascriptInterface(WebsiteInterface.NAME));

        activity.websiteInterface.loginStatusChanged(USER_1, TOKEN_1);
        assertEquals(USER_1, activity.userContextService.getCurrentUserContext().getUserHash());

        activity.websiteInterface.platformSelected("hafenkante", "vorteilsportal.example", "https://hafenkante.vorteilsportal.example/");
        assertEquals("https://hafenkante.vorteilsportal.example/", shadowOf(activity.webView).getLastLoadedUrl());

        activity.websiteInterface.localeChanged("de-AT");
        // de-AT is a language tag; the app's resources then carry language de and country AT.
        assertEquals(new Locale("de", "AT"), activity.getApplication().getResources().getConfiguration().locale);

        activity.websiteInterface.startQrCodeScanner();
        assertEquals(ScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageThatCannotLoadOfflineOpensTheOfflinePageWithItsUrl() {
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // While online, a host lookup error starts no activity.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "no connection", URL);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        StandIn.offline(activity);
        // After StandIn.offline the same error opens OfflineModeActivity with the failed URL and
        // finishes the website.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "no connection", URL);
        Intent offline = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineModeActivity.class.getName(), offline.getComponent().getClassName());
        assertEquals(URL, offline.getStringExtra(OfflineModeActivity.EXTRA_TRYAGAIN_URL));
        assertTrue(activity.isFinishing());
    }
}
