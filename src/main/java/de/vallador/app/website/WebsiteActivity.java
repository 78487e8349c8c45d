package de.vallador.app.website;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.Intents;
import de.vallador.app.BaseActivity;
import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.scanner.ScannerService;
import de.vallador.app.sync.SyncAdapter;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;

/**
 * Shows the platform's website, with {@link WebsiteInterface} for its scripts, and keeps the
 * user's data in sync while it is open.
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
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncAdapter.syncAsync(false);
    }
}
