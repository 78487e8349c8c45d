package de.vallador.app.ui.utils

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.google.accompanist.web.AccompanistWebViewClient
import de.vallador.app.ui.utils.model.JavaScriptData

/**
 * The platform pages' web view client: pages of the platform's own site stay in the web view,
 * other addresses go to [onOpenUrl], and a logout page to [onLogoutInvoked]. When a page at
 * [javaScriptData]'s address has loaded, its script runs there and what the script ends with goes
 * to [runJavaScript] with the page's address. With [isErrorHandlingActive] a page that fails to
 * load is reported to [onLoadFailedListener] with its error or HTTP status code.
 */
class CBWebViewClient(
    private val onLogoutInvoked: () -> Unit,
    private val onOpenUrl: (String) -> Unit,
    private val onLoadFailedListener: (Int) -> Unit,
    private val onLoadStarted: () -> Unit,
    private val javaScriptData: JavaScriptData?,
    private val isErrorHandlingActive: Boolean,
    private val shouldClearHistory: Boolean,
    private val runJavaScript: (String, String) -> Unit,
) : AccompanistWebViewClient() {

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        onLoadStarted()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        // The first page is the start of the history, so back does not lead to what came before.
        if (shouldClearHistory) {
            view.clearHistory()
        }
        val script = javaScriptData
        if (url != null && script != null && isUnder(url, script.url)) {
            view.evaluateJavascript(script.javaScriptCode) { result -> runJavaScript(result, url) }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val target = request.url
        if (target.pathSegments.contains("logout")) {
            onLogoutInvoked()
            return true
        }
        val currentHost = view.url?.let { Uri.parse(it).host }
        val isOwnPage = (target.scheme == "http" || target.scheme == "https") &&
            (currentHost == null || currentHost == target.host)
        if (isOwnPage) return false
        onOpenUrl(target.toString())
        return true
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        if (isErrorHandlingActive && request?.isForMainFrame == true && error != null) {
            onLoadFailedListener(error.errorCode)
        }
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (isErrorHandlingActive && request?.isForMainFrame == true && errorResponse != null) {
            onLoadFailedListener(errorResponse.statusCode)
        }
    }

    /** Whether [url] is the page at [scriptUrl] or one below it, queries and fragments aside. */
    private fun isUnder(url: String, scriptUrl: String): Boolean {
        val page = Uri.parse(url)
        val base = Uri.parse(scriptUrl)
        return page.host == base.host &&
            (page.path.orEmpty().trimEnd('/') + "/").startsWith(base.path.orEmpty().trimEnd('/') + "/")
    }
}
