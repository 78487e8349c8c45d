/*
 * Robolectric tests of the QR path: WebsiteInterface.startQrCodeScanner starts the scanner for a
 * result, and the scanned text returns to WebsiteActivity, which has the backend check it at
 * /api/scanner/check-url and then either loads that platform or shows the unknown-platform toast.
 * Before each test a local HTTPS backend is started, the app is restarted with its API base URL,
 * and the activity is built through setup(); afterwards the backend is stopped. scan() skips the
 * camera by handing the result intent straight back, while theScannerHandsTheScannedTextBack
 * drives ScannerActivity's decoder callback instead.
 */
package de.vallador.app.website;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import de.vallador.app.R;
import de.vallador.app.StandIn;
import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.scanner.ScannerActivity;
import de.vallador.backend.BackendStandIn;

/** The website's QR request: the scanner screen, then the scanned platform checked by the backend. */
@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {

    private BackendStandIn backend;
    private WebsiteActivity website;

    @Before
    public void startWebsite() throws Exception {
        backend = StandIn.start();
        StandIn.restartWith((VallaDorApplication) RuntimeEnvironment.getApplication(), "api.baseURL", backend.baseUrl() + "api/");
        website = Robolectric.buildActivity(WebsiteActivity.class,
                new Intent().putExtra(WebsiteActivity.EXTRA_URL, "https://default.live.example/")).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Opens the scanner from the website and returns what it scanned to the website. */
    private void scan(String text) throws Exception {
        website.websiteInterface.startQrCodeScanner();
        // The request intent is taken from the shadow so the reply can be matched to that request.
        Intent request = shadowOf(website).getNextStartedActivityForResult().intent;
        shadowOf(website).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
        // Waits for the platform check to reach the backend; every scanned text, even one without
        // a platform host, is expected to be checked there.
        StandIn.await(() -> backend.hits("/api/scanner/check-url") == 1);
    }

    @Test
    public void theScannerHandsTheScannedTextBack() throws Exception {
        website.websiteInterface.startQrCodeScanner();
        Intent request = shadowOf(website).getNextStartedActivityForResult().intent;
        // zxing beeps on a scan: Robolectric's MediaPlayer is told to play any file.
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo());
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, request).setup().get();

        DecoratedBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);
        // What the camera's decoder hands a code it read to.
        BarcodeCallback capture = StandIn.injected(view.getBarcodeView(), "callback");
        // The decoded text is the URL that the asserts below expect back unchanged.
        capture.barcodeResult(new BarcodeResult(new Result("https://hafenkante.vorteilsportal.example/", null, null, BarcodeFormat.QR_CODE), null));
        // Runs the work posted to the main thread, so the scanner can set its result and finish.
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("https://hafenkante.vorteilsportal.example/", shadowOf(scanner).getResultIntent().getStringExtra(Intents.Scan.RESULT));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aKnownPlatformIsSelectedAndLoaded() throws Exception {
        // The scanned URL has a path, yet the root is expected, so the website loads the
        // platform's address and not the scanned text.
        scan("https://hafenkante.vorteilsportal.example/login");
        StandIn.await(() -> "https://hafenkante.vorteilsportal.example/".equals(shadowOf(website.webView).getLastLoadedUrl()));
        assertEquals("hafenkante", platformSubdomain());
    }

    @Test
    public void anUnknownPlatformIsNamedSoAndKept() throws Exception {
        scan("https://unbekannt.vorteilsportal.example/");
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(website.getString(R.string.scanner_unknownPlatform), ShadowToast.getTextOfLatestToast());
        // default is the platform of the starting URL; an unknown code keeps it and the page stays
        // as it was.
        assertEquals("default", platformSubdomain());
        assertEquals("https://default.live.example/", shadowOf(website.webView).getLastLoadedUrl());
    }

    @Test
    public void aUrlWithoutAPlatformHostIsNamedUnknown() throws Exception {
        // A host without a domain, so no platform of the backend's data can match it.
        scan("http://intranet/");
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(website.getString(R.string.scanner_unknownPlatform), ShadowToast.getTextOfLatestToast());
    }

    /**
     * injected can throw ReflectiveOperationException, so this passes it on; it reads the current
     * platform from the app's platformService field.
     */
    private String platformSubdomain() throws ReflectiveOperationException {
        return StandIn.<PlatformService>injected(website.app, "platformService").getCurrentPlatform().getSubdomain();
    }
}
