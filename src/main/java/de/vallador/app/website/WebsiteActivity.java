package de.vallador.app.website;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import javax.inject.Inject;

import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.Intents;
import de.ralsalia.android.common.util.ConnectivityUtil;
import de.vallador.app.BaseActivity;
import de.vallador.app.OfflineModeActivity;
import de.vallador.app.R;
import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.platform.CurrentPlatformChangedEvent;
import de.vallador.app.scanner.ScannerActivity;
import de.vallador.app.scanner.ScannerService;
import de.vallador.app.sync.SyncAdapter;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;

/**
 * Shows the platform's website, with {@link WebsiteInterface} for its scripts, and keeps the
 * user's data in sync while it is open. A page that cannot load without a connection leads to
 * {@link OfflineModeActivity}; the scripts' QR request opens {@link ScannerActivity}, whose platform
 * becomes the current one.
 */
public class WebsiteActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra.url";
    public static final String EXTRA_CLEAR_HISTORY = "extra.clearHistory";

    @Inject EventBus eventBus;
    @Inject WebsiteInterface websiteInterface;
    @Inject ScannerService scannerService;
    @Inject UserContextService userContextService;
    @Inject Configuration configuration;
    @Inject VallaDorApplication app;
    @Inject SyncAdapter syncAdapter;
    @Inject CustomUrbanAirshipAutopilot urbanAirshipAutopilot;

    protected WebView webView;

    private final ActivityResultLauncher<ScanOptions> scanner = registerForActivityResult(new ScanContract(), this::onScanned);

    /**
     * @param clearHistory whether the pages shown before are forgotten once the URL has loaded
     */
    public static Intents newIntent(Context context, String url, boolean clearHistory) {
        return Intents.create(context, WebsiteActivity.class)
                .withExtra(EXTRA_URL, url)
                .withExtra(EXTRA_CLEAR_HISTORY, clearHistory);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(websiteInterface, WebsiteInterface.NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (getIntent().getBooleanExtra(EXTRA_CLEAR_HISTORY, false)) view.clearHistory();
            }

            // Called for the page itself only, not for the files it loads.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (ConnectivityUtil.hasInternetConnection(WebsiteActivity.this)) return;
                Intents.create(WebsiteActivity.this, OfflineModeActivity.class)
                        .withExtra(OfflineModeActivity.EXTRA_TRYAGAIN_URL, failingUrl)
                        .startActivity();
                finish();
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onStart() {
        super.onStart();
        eventBus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncAdapter.syncAsync(false);
    }

    @Override
    protected void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartQrCodeScanner(StartQrCodeScannerEvent event) {
        scanner.launch(new ScanOptions().setCaptureActivity(ScannerActivity.class)
                .setDesiredBarcodeFormats(ScanOptions.QR_CODE));
    }

    /** A scanned URL the backend knows selects its platform; the platform change then loads it. */
    private void onScanned(ScanIntentResult result) {
        String url = result.getContents();
        if (url == null) return;
        scannerService.processScannedUrl(url, (error, processed) -> runOnUiThread(() -> {
            if (error == null && processed.getValid()) {
                eventBus.post(new UserSelectedPlatformEvent(processed.getSubdomain(), processed.getDomain(), url));
            } else {
                Toast.makeText(this, R.string.scanner_unknownPlatform, Toast.LENGTH_LONG).show();
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentPlatformChanged(CurrentPlatformChangedEvent event) {
        webView.loadUrl(event.getNewPlatform().getBaseURI() + "/");
    }
}
