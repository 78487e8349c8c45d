/*
 * Opens the coupon detail screen against a running BackendStandIn and checks what it loads into
 * its web view and how its web view client handles an SSL error. Setup starts the backend and
 * restarts the app with the API URL and two offline coupon resource URLs pointing at it. It then
 * logs in USER_1 with coupons and opens coupon 5001. The backend is stopped after each test.
 */
package de.vallador.app;

import static de.vallador.app.StandIn.TOKEN_1;
import static de.vallador.app.StandIn.USER_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest {

    private final VallaDorApplication app = (VallaDorApplication) RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private CouponDetailActivity activity;
    private WebView webView;

    @Before
    public void openTheCoupon() throws Exception {
        backend = StandIn.start();
        // The offline script and style URLs point at the backend's files, so their content can be
        // looked for in the page.
        StandIn.restartWith(app, "api.baseURL", backend.baseUrl() + "api/",
                "offline.coupon.resources.script1", backend.baseUrl() + "files/app.min.js",
                "offline.coupon.resources.style1", backend.baseUrl() + "files/lindgruen.css");
        StandIn.logInWithCoupons(app, USER_1, TOKEN_1);
        activity = Robolectric.buildActivity(CouponDetailActivity.class,
                new Intent().putExtra(CouponDetailActivity.EXTRA_COUPON_ID, 5001L)).setup().get();
        webView = activity.findViewById(R.id.coupon_webView);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theCouponsHtmlInTheTemplateWithTheOfflineScriptsAndStyles() throws Exception {
        // The page arrives asynchronously, so the test waits until the web view has received data.
        StandIn.await(() -> shadowOf(webView).getLastLoadData() != null);
        ShadowWebView.LoadData loaded = shadowOf(webView).getLastLoadData();
        // The loaded data is Base64 encoded, so it is decoded to UTF-8 text before the checks.
        String page = new String(Base64.decode(loaded.data, Base64.DEFAULT), StandardCharsets.UTF_8);

        // The page must be the HTML template holding the coupon code, the script text from
        // app.min.js and the style from lindgruen.css, and the screen must have registered on its
        // event bus.
        assertTrue(page.startsWith("<!DOCTYPE html>"));
        assertTrue(page.contains("Gutscheincode: RAD-15-LG7K"));
        assertTrue(page.contains("'use strict';"));
        assertTrue(page.contains("window.vorteilsportal="));
        assertTrue(page.contains(".btn-primary { background: #3C8D5A;"));
        assertTrue(activity.eventBus.isRegistered(activity));
    }

    @Test
    public void anSslErrorAsksBeforeItProceeds() {
        AtomicBoolean proceeded = new AtomicBoolean();
        // Only proceed is overridden, so the flag shows whether the client let the load go on.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded.set(true);
            }
        };
        // The client gets a null SslError, so its dialog cannot depend on the error's details.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.button_ssl_error_description), shadowOf(dialog).getMessage().toString());
        // Until the user confirms, the handler is not told to proceed.
        assertFalse(proceeded.get());
        // The positive button calls proceed once the main looper has run the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(proceeded.get());
    }
}
