/*
 * Shows a single coupon in a WebView by building one HTML page from a bundled template. onCreate
 * resolves the coupon ID from the intent or the saved state, loads the coupon, configures the
 * WebView and then calls loadCouponAsync. That method's background task fills the template's
 * [[js]], [[css]] and [[html]] placeholders and returns the page through a callback, which posts
 * loadData to the UI thread. getStaticOfflineResources supplies the scripts and styles from
 * numbered configuration keys plus platform-specific resources. The template and local script are
 * cached in static fields shared by all instances, and the activity stays on the event bus from
 * onCreate to onDestroy so a locale change recreates it.
 */
package de.vallador.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import de.vallador.app.coupon.CouponService;
import de.vallador.app.dao.Coupon;
import de.vallador.app.dao.OfflineResource;
import de.vallador.app.event.ApplicationLocaleChangedEvent;
import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.platform.PlatformService;
import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.DataAccessException;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.function.Callback;
import de.ralsalia.android.common.ui.web.LoggingWebChromeClient;
import de.ralsalia.android.common.util.IOUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Displays a coupon.
 */
public class CouponDetailActivity extends BaseActivity {

    /**
     * Key for the coupon's long ID, used both as the intent extra and as the saved-state key.
     */
    public static final String EXTRA_COUPON_ID = "extra.coupon.id";

    /**
     * These injected fields must be set before onCreate runs, since onCreate reads couponService
     * and eventBus directly and the background task reads the others.
     */
    @Inject
    CouponService couponService;

    @Inject
    OfflineResourceService resourceService;

    @Inject
    PlatformService platformService;

    @Inject
    Configuration configuration;

    @Inject
    EventBus eventBus;

    /**
     * Set once in onCreate; loadCouponAsync and onSaveInstanceState read it.
     */
    private Coupon coupon;

    private final Logger log = Logger.get(getClass());

    /**
     * Asset text is cached once per process: the first task that finds a field null reads the
     * asset, and later activities reuse the text.
     */
    private static String couponHTMLTemplate;
    private static String localjavascript;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_coupon);

        // Fails fast when neither the intent nor the saved state carries an ID.
        if (!(getIntent().hasExtra(EXTRA_COUPON_ID) || (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_COUPON_ID))))
            throw new IllegalArgumentException("Missing EXTRA_COUPON_ID");

        // The intent extra wins when present; the saved-state value, or -1 without saved state, is
        // only the fallback. For example, with no intent extra and a saved ID of 42, couponId
        // becomes 42.
        long couponId = getIntent().getLongExtra(EXTRA_COUPON_ID, savedInstanceState != null ? savedInstanceState.getLong(EXTRA_COUPON_ID, -1) : -1);
        coupon = couponService.load(couponId);

        // An unknown ID aborts creation rather than showing an empty page.
        if (coupon == null)
            throw new IllegalArgumentException("Coupon with ID " + couponId + " not found");

        // Registered while it exists, so a locale change recreates it even from the back stack.
        eventBus.register(this);

        final WebView view = ButterKnife.findById(CouponDetailActivity.this, R.id.coupon_webView);
        view.setWebChromeClient(new LoggingWebChromeClient());
        // Cache and history are cleared so the view starts without content from an earlier load.
        view.clearCache(true);
        view.clearHistory();
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(R.string.button_ssl_error_description);
                builder.setPositiveButton(getString(R.string.button_ssl_error_proceed), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }

                });
                builder.setNegativeButton(R.string.button_ssl_error_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }

                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // Scripts injected into the page by loadCouponAsync only run with JavaScript enabled.
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The callback does not inspect its error argument: after an asset failure the content is
        // the fixed error sentence, which is displayed in place of the coupon.
        loadCouponAsync((e, content) -> {
            // Base64 lets loadData take the page as raw bytes, so characters such as '#' or '%' in
            // the HTML need no URL escaping.
            final String encoded = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);

            // The callback is invoked on the AsyncTask's background thread, but WebView calls must
            // happen on the UI thread.
            runOnUiThread(() -> {
                view.loadData(encoded, "text/html; charset=UTF-8", "base64");
            });
        });
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);

        // Storing the ID lets onCreate find it again after the activity is recreated, for example
        // by onLocaleChanged.
        if (coupon == null)
            instanceState.remove(EXTRA_COUPON_ID);
        else
            instanceState.putLong(EXTRA_COUPON_ID, coupon.getId());
    }

    @Override
    protected void onDestroy() {
        // The check skips unregistering when onCreate threw before reaching register.
        if (eventBus.isRegistered(this)) eventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onLocaleChanged(ApplicationLocaleChangedEvent event) {
        // Recreating rebuilds the activity, so resources and the page are reloaded under the new
        // locale.
        recreate();
    }

    /**
     * When the coupon has no mobile HTML, this returns without ever calling the callback, and the
     * WebView stays empty.
     */
    private synchronized void loadCouponAsync(final Callback<String> callback) {
        if (coupon == null || coupon.getMobileCouponHTML() == null)
            return;

        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                // After a load failure the error text is reported and the field stays null, so a
                // later call tries the asset again.
                if (couponHTMLTemplate == null)
                    try {
                        couponHTMLTemplate = IOUtil.getAssetAsString(CouponDetailActivity.this, "coupon.html");
                    } catch (DataAccessException e) {
                        log.error("Failed to load coupon template: " + e.getMessage(), e);
                        callback.onFinish(e, "An error occured; the coupon cannot be displayed.");
                        return null;
                    }

                if (localjavascript == null)
                    try {
                        localjavascript = IOUtil.getAssetAsString(CouponDetailActivity.this, "localjavascript.js");
                    } catch (DataAccessException e) {
                        log.error("Failed to load local javascript: " + e.getMessage(), e);
                        callback.onFinish(e, "An error occured; the coupon cannot be displayed.");
                        return null;
                    }

                // This runs on the background thread, so a misconfigured key throws its
                // RuntimeException inside the task.
                Collection<OfflineResource> resources = getStaticOfflineResources();
                StringBuilder js = new StringBuilder();
                StringBuilder css = new StringBuilder();

                // Each resource body is prefixed with a newline and appended to the js or css
                // buffer in list order. Resources with any other MIME type are read and dropped,
                // and one that fails to read is logged and skipped without stopping the page.
                for (OfflineResource resource : resources) {
                    try {
                        String data = IOUtil.getStreamAsString(resource.open(), true);

                        if (resource.getMimeType().equals("text/javascript")) {
                            js.append("\n");
                            js.append(data);
                        }

                        else if (resource.getMimeType().equals("text/css")) {
                            css.append("\n");
                            css.append(data);
                        }
                    } catch (IOException e) {
                        log.error("Failed to load an offline resource", e);
                    }
                }

                // String.replace substitutes every occurrence of each placeholder. In [[js]], the
                // bundled local script always comes before the configured scripts.
                String content = couponHTMLTemplate.replace("[[js]]", localjavascript + js).replace("[[css]]", css).replace("[[html]]", coupon.getMobileCouponHTML());
                callback.onFinish(null, content);
                return null;
            }

        }.execute();
    }

    /**
     * Collects resources from the keys offline.coupon.resources.scriptN and styleN for N from 1 to
     * 999, then appends the current platform's own resources.
     */
    private Collection<OfflineResource> getStaticOfflineResources() {
        List<OfflineResource> resources = new ArrayList<>();

        for (int i = 1; i < 1000; i++) {
            String scriptUrlKey = "offline.coupon.resources.script" + i;
            String styleUrlKey = "offline.coupon.resources.style" + i;

            // Scanning stops at the first index where both keys are missing, so numbering must be
            // contiguous. For example, with script1, style1 and script2 set but nothing at index
            // 3, the loop ends at i=3 and the list is script1, style1, script2; a script5 key
            // would never be read.
            if (configuration.getString(scriptUrlKey) == null && configuration.getString(styleUrlKey) == null)
                break;

            if (configuration.getString(scriptUrlKey) != null) {
                try {
                    // A URL that is malformed or is not a known offline resource fails the whole
                    // page load with a RuntimeException instead of being skipped.
                    OfflineResource resource = resourceService.get(new URL(configuration.getString(scriptUrlKey)));

                    if (resource == null)
                        throw new RuntimeException("Misconfiguration: unknown offline resource " + scriptUrlKey);

                    resources.add(resource);
                } catch (MalformedURLException e) {
                    throw new RuntimeException("Misconfiguration: malformed resource url", e);
                }
            }

            if (configuration.getString(styleUrlKey) != null) {
                try {
                    OfflineResource resource = resourceService.get(new URL(configuration.getString(styleUrlKey)));

                    if (resource == null)
                        throw new RuntimeException("Misconfiguration: unknown offline resource " + styleUrlKey);

                    resources.add(resource);
                } catch (MalformedURLException e) {
                    throw new RuntimeException("Misconfiguration: malformed resource url", e);
                }
            }
        }

        // Platform resources come last, so their scripts and styles follow the configured ones in
        // the page.
        resources.addAll(platformService.getCurrentPlatform().getSpecificOfflineResources(resourceService));

        return resources;
    }
}
