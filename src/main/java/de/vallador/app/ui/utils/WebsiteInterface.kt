package de.vallador.app.ui.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * What the platform's pages, and the scripts the app puts into them, call on the app, under the
 * name Constants.JAVA_SCRIPT_HANDLER_NAME. The calls come on the web view's own thread, so each
 * is handed on on the main thread.
 */
class WebsiteInterface(
    private val context: Context,
    private val openUrl: (String?) -> Unit,
    private val onPageStarted: () -> Unit,
    private val onPageFinished: () -> Unit,
    private val onSessionExpired: () -> Unit,
    private val onLogoutInvoked: () -> Unit,
    private val onPushStatusRequested: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onRetry: () -> Unit,
    private val onPostMessage: (String) -> Unit = {},
) {
    private val mainHandler = Handler(context.mainLooper ?: Looper.getMainLooper())

    private fun onMain(action: () -> Unit) {
        mainHandler.post(action)
    }

    /** Opens [url] outside the web view. */
    @JavascriptInterface
    fun openUrl(url: String?) = onMain { openUrl.invoke(url) }

    @JavascriptInterface
    fun pageStarted() = onMain(onPageStarted)

    @JavascriptInterface
    fun pageFinished() = onMain(onPageFinished)

    @JavascriptInterface
    fun sessionExpired() = onMain(onSessionExpired)

    @JavascriptInterface
    fun logout() = onMain(onLogoutInvoked)

    /** The page asks whether push notifications are on; the answer comes through JSBridge. */
    @JavascriptInterface
    fun requestPushStatus() = onMain(onPushStatusRequested)

    @JavascriptInterface
    fun dismiss() = onMain(onDismiss)

    @JavascriptInterface
    fun retry() = onMain(onRetry)

    /** A message from one of the app's handler scripts, e.g. "consent" from consent_handler.js. */
    @JavascriptInterface
    fun postMessage(message: String) = onMain { onPostMessage(message) }
}
