/*
 * Shows a web page in a Compose WebView and connects it to the app: a launched effect loads the
 * url through the navigator unless restored saved state already holds a page, and a second effect
 * reports each loaded url. The remembered web view client writes load start and failure into
 * isLoading and errorCode, which decide whether the error overlay covers the page. A JavaScript
 * interface named by Constants.JAVA_SCRIPT_HANDLER_NAME sends page messages to the caller's
 * callbacks. Downloads from the page are stored in downloadState, pass a storage-permission gate
 * before Android 10, and are then queued by downloadRequest with the page's cookies.
 * rememberSaveableWebViewState and rememberWebViewNavigator hand out fresh objects whenever
 * refreshId changes.
 */
package de.vallador.app.ui.components

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.core.app.NotificationManagerCompat
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import de.vallador.app.R
import de.vallador.app.ui.permissions.PermissionDialog
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.CBWebViewClient
import de.vallador.app.ui.utils.JSBridge
import de.vallador.app.ui.utils.LoggingWebChromeClient
import de.vallador.app.ui.utils.WebsiteInterface
import de.vallador.app.ui.utils.model.JavaScriptData
import com.google.accompanist.web.WebContent
import com.google.accompanist.web.WebView
import com.google.accompanist.web.WebViewNavigator
import com.google.accompanist.web.WebViewState
import com.google.accompanist.web.WebStateSaver
import de.vallador.app.utils.Constants
import de.vallador.app.utils.DownloadData
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import org.json.JSONObject

/**
 * The default navigator comes from the library's rememberWebViewNavigator, not the refreshId-aware
 * one in this file, so callers that want a new navigator on refresh must pass one in.
 */
@Composable

@Suppress("LongParameterList")
@SuppressLint("SetJavaScriptEnabled")
@OptIn(ExperimentalPermissionsApi::class)
fun WebPageContent(
    modifier: Modifier = Modifier,
    url: String,
    webViewId: String? = null,
    javaScriptData: JavaScriptData? = null,
    showErrorOnFailure: Boolean = false,
    navigator: WebViewNavigator = com.google.accompanist.web.rememberWebViewNavigator(),
    onPageStarted: (WebView) -> Unit = {},
    onPageFinished: (WebView) -> Unit = {},
    onDismiss: () -> Unit = {},
    onSessionExpired: () -> Unit = {},
    onOpenUrl: (url: String) -> Unit = {},
    onRetry: () -> Unit = {},
    onLogoutInvoked: () -> Unit = {},
    onPostMessage: (message: String, url: String) -> Unit = { _, _ -> },
    showReloadButton: Boolean = false,
    clearHistory: Boolean = false,
    refreshId: Long = 0L,
    cookie: String? = null,
    onUrlChanged: (url: String) -> Unit = {},
    onOpenOffers: () -> Unit = {},
    onGeolocationPermissionRequested: (WebView) -> Unit = {},
    onGeolocationExpiredRequested: (WebView) -> Unit = {},
    onConsent: () -> Unit = {},
    onSamlTokenParsed: (uid: String, hash: String) -> Unit = { _, _ -> },
) {
    val context = LocalContext.current

    // Holds the pending download between the download listener and the permission callback. It
    // uses plain remember, so it does not survive a configuration change, unlike the dialog flags
    // below.
    val downloadState = remember { mutableStateOf<DownloadData?>(null) }
    // Saveable, so an open dialog stays open after rotation.
    var showDownloadPermissionDialog by rememberSaveable { mutableStateOf(false) }
    var showSettingsDialog by rememberSaveable { mutableStateOf(false) }

    // set to true after first permission check
    var permissionResultReceived by rememberSaveable { mutableStateOf(false) }
    // Set to true by the client's onLoadStarted and to false only by its failure callback. Its
    // only use is to hide a stale errorCode while a new load runs.
    var isLoading by rememberSaveable { mutableStateOf(false) }
    // Null means no failure has been reported. Nothing resets it to null, so a past code shows
    // again if a later load stops without the client reporting a new failure.
    var errorCode: Int? by rememberSaveable { mutableStateOf(null) }

    // A new webViewId or refreshId yields a new state with no saved view, which makes the effect
    // below load the url again.
    val webViewState = rememberSaveableWebViewState(webViewId, refreshId)

    // Keyed on the url too, so a url that arrives later (from the view model's state) loads. A
    // restored viewState means the page comes back from saved state instead of being fetched
    // again.
    LaunchedEffect(navigator, url) {
        // The session cookie goes with the first request.
        cookie?.let { CookieManager.getInstance().setCookie(url, it) }
        // Only load url if WebView has no state, or if its saved page is to be dropped.
        if (clearHistory || webViewState.viewState == null) {
            Napier.d("load url")
            navigator.loadUrl(url)
        }
    }
    // Runs on every recomposition, so it logs more often than the url is actually loaded.
    Napier.d("Load url $url")
    // Every page the web view goes to, as the state learns of it.
    val currentOnUrlChanged by rememberUpdatedState(onUrlChanged)
    // Keyed on the state object, so a new state from a refreshId change restarts the collection.
    // rememberUpdatedState gives the newest callback without restarting the effect.
    LaunchedEffect(webViewState) {
        // snapshotFlow emits only when the value changes, and filterNotNull skips the time before
        // the first page has loaded.
        snapshotFlow { webViewState.lastLoadedUrl }.filterNotNull().collect { currentOnUrlChanged(it) }
    }
    // On a grant, the download stored by the listener starts right away. Either result sets
    // permissionResultReceived, which the listener uses to tell a denial from a request that was
    // never made.
    val permissionState = rememberPermissionState(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) { isPermissionGranted ->
        if (isPermissionGranted) {
            downloadRequest(context, downloadState.value)
        }
        permissionResultReceived = true
    }
    val chromeClient =
        remember {
            // Remembered without keys, so one client lasts as long as this composable stays in
            // composition.
            LoggingWebChromeClient()
        }
    val client =
        remember {
            // Built once with the lambdas and flags of the first composition. Later changes to
            // onLogoutInvoked, onOpenUrl, javaScriptData, showErrorOnFailure, clearHistory or
            // onPostMessage do not reach this client.
            CBWebViewClient(
                onLogoutInvoked = onLogoutInvoked,
                onOpenUrl = onOpenUrl,
                onLoadFailedListener = {
                    isLoading = false
                    errorCode = it
                    Napier.e("Error loading page: $it")
                },
                onLoadStarted = {
                    isLoading = true
                },
                javaScriptData = javaScriptData,
                isErrorHandlingActive = showErrorOnFailure,
                shouldClearHistory = clearHistory,
                runJavaScript = onPostMessage,
            )
        }

    val uriHandler = LocalUriHandler.current
    // Ignores a null link from the page. It is rebuilt only when the uri handler changes and is
    // passed to WebsiteInterface for links the page asks to open.
    val openUrl: (String?) -> Unit =
        remember(uriHandler) {
            { link ->
                if (link != null) {
                    uriHandler.openUri(link)
                }
            }
        }

    // Read during composition because onCreated is not composable and cannot read AppTheme itself.
    val backgroundArgb = AppTheme.colors.background.toArgb()
    Column(modifier = modifier.fillMaxWidth()) {
        // This is the library state's own loading flag, not the local isLoading, so the bar
        // follows the WebView even when the client reports nothing.
        if (webViewState.isLoading) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(1f),
                color = AppTheme.colors.platformPrimary,
            )
        }
        Box(modifier = Modifier.fillMaxSize()) {
            // onCreated runs once, when the WebView instance is made, so the settings, interface
            // and download listener below are set up a single time per view.
            WebView(
                modifier =
                    Modifier
                        .fillMaxHeight()
                        .fillMaxWidth()
                        .semantics {
                            testTag = CBAccessibilityIdentifiers.General.Items.WEB_VIEW.fullIdentifier
                        },
                onCreated = { webView ->
                    if (clearHistory) {
                        // Pairs with the load in the first effect, so back navigation does not
                        // return to pages kept in the saved state.
                        webView.clearHistory()
                    }
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
                    webView.settings.javaScriptEnabled = true
                    webView.setBackgroundColor(backgroundArgb)
                    webView.settings.textZoom = 100
                    webView.addJavascriptInterface(
                        WebsiteInterface(
                            context,
                            openUrl,
                            {
                                onPageStarted(webView)
                            },
                            {
                                onPageFinished(webView)
                            },
                            onSessionExpired,
                            onLogoutInvoked,
                            {
                                // Answers the page's query by calling back into it through
                                // JSBridge with the current notification setting.
                                val notificationManager =
                                    NotificationManagerCompat.from(context)
                                JSBridge.returnPushNotificationsAreEnabled(
                                    webView,
                                    notificationManager.areNotificationsEnabled(),
                                )
                            },
                            onDismiss,
                            {
                                // Reloads the WebView directly rather than through the navigator,
                                // after the caller's onRetry runs.
                                onRetry()
                                webView.reload()
                            },
                            { message ->
                                // What the app's handler scripts (assets/*_handler.js) post.
                                when {
                                    message == "openOffers" -> onOpenOffers()
                                    message == "consent" -> onConsent()
                                    message == "geolocationPermission" -> onGeolocationPermissionRequested(webView)
                                    message == "geolocationExpired" -> onGeolocationExpiredRequested(webView)
                                    // The message is the prefix followed by JSON. For example,
                                    // samlToken:{"uid":"a","hash":"b"} becomes
                                    // onSamlTokenParsed("a", "b"). A missing key makes getString
                                    // throw. Messages that match no branch are ignored.
                                    message.startsWith(SAML_TOKEN_MESSAGE) -> {
                                        val token = JSONObject(message.removePrefix(SAML_TOKEN_MESSAGE))
                                        onSamlTokenParsed(token.getString("uid"), token.getString("hash"))
                                    }
                                }
                            },
                        ),
                        Constants.JAVA_SCRIPT_HANDLER_NAME,
                    )
                    webView.setDownloadListener { downloadUrl, userAgent, contentDisposition, mimetype, contentLength ->
                        downloadState.value = DownloadData(downloadUrl, userAgent, contentDisposition, mimetype, contentLength)
                        // Before Android 10 the public Downloads folder needs the storage permission
                        // (the manifest asks for it up to API 28): it is asked for first, and the
                        // permission callback starts the stored DownloadData after a grant. Once
                        // denied for good, only the app's settings can grant it.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !permissionState.status.isGranted) {
                            // Before the first request, shouldShowRationale is also false, so the
                            // received flag is needed to mean denied for good: a result came back
                            // and no rationale is offered. Example: first tap shows the request
                            // dialog; after a denial with "don't ask again", the next tap shows
                            // the settings dialog.
                            if (permissionResultReceived && !permissionState.status.shouldShowRationale) {
                                showSettingsDialog = true
                            } else {
                                showDownloadPermissionDialog = true
                            }
                        } else {
                            // On Android 10 and up, or once the permission is granted, the
                            // download is queued at once with the data just stored.
                            downloadRequest(context, downloadState.value)
                        }
                    }
                },
                state = webViewState,
                client = client,
                chromeClient = chromeClient,
                navigator = navigator,
            )

            // Drawn over the WebView inside the Box: the dummy error page with a fixed code of 500,
            // or a page whose load failed, with its code, until a new load starts. Its action
            // reloads through the navigator.
            val failedCode = errorCode.takeIf { !isLoading }
            // Examples: errorCode 404 with isLoading false shows 404. showReloadButton with no
            // failure shows 500. errorCode 404 while a new load runs shows nothing unless
            // showReloadButton is set.
            if (showReloadButton || failedCode != null) {
                WebViewErrorContent(
                    failedCode ?: 500,
                    { navigator.reload() },
                )
            }
        }

        // Asking happens only on the positive button. Denying or dismissing just closes the
        // dialog, and the stored download is not started.
        if (showDownloadPermissionDialog) {
            PermissionDialog(
                title =
                    stringResource(
                        id = R.string.android_website_download_started_headline,
                    ),
                text =
                    stringResource(
                        id = R.string.android_website_download_permission_necessary,
                    ),
                positiveButtonTitle =
                    stringResource(
                        id = R.string.onboarding_page_permission_notification_allow_text,
                    ),
                onPositiveButtonClickListener = {
                    showDownloadPermissionDialog = false
                    permissionState.launchPermissionRequest()
                },
                negativeButtonTitle =
                    stringResource(
                        id = R.string.android_website_download_permission_deny,
                    ),
                onNegativeButtonClickListener = {
                    showDownloadPermissionDialog = false
                },
                onDismissRequest = {
                    showDownloadPermissionDialog = false
                },
            )
        }
    }

    // Placed outside the Column. It sends the user to this app's details screen, the only place
    // left to grant a permission that was denied for good.
    if (showSettingsDialog) {
        PermissionDialog(
            title =
                stringResource(
                    id = R.string.android_website_download_started_headline,
                ),
            text =
                stringResource(
                    id = R.string.android_website_download_permission_necessary,
                ),
            positiveButtonTitle =
                stringResource(
                    id = R.string.lbl_settings,
                ),
            onPositiveButtonClickListener = {
                showSettingsDialog = false
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName, null),
                    ),
                )
            },
            negativeButtonTitle =
                stringResource(
                    id = R.string.android_website_download_permission_deny,
                ),
            onNegativeButtonClickListener = {
                showSettingsDialog = false
            },
            onDismissRequest = {
                showSettingsDialog = false
            },
        )
    }
}

/**
 * refreshId is both an input and the save key, so a new refreshId drops the saved bundle and
 * starts empty. WebContent.NavigatorOnly means the state never loads content on its own; only
 * navigator calls such as the first effect's loadUrl do. WebStateSaver carries the view's saved
 * bundle across process death.
 */
@Composable
fun rememberSaveableWebViewState(
    webViewId: String?,
    refreshId: Long = 0L,
): WebViewState =
    rememberSaveable(
        webViewId,
        refreshId,
        saver = WebStateSaver,
        key = refreshId.toString(),
    ) {
        WebViewState(
            WebContent.NavigatorOnly,
        )
    }

/**
 * A new navigator is made for each new scope or refreshId. Pending navigator commands go through
 * the given scope.
 */
@Composable
fun rememberWebViewNavigator(
    scope: CoroutineScope = rememberCoroutineScope(),
    refreshId: Long = 0L,
): WebViewNavigator =
    remember(
        scope,
        refreshId,
    ) {
        WebViewNavigator(scope)
    }

/**
 * Prefix that marks a SAML token message. Everything after it is parsed as JSON.
 */
private const val SAML_TOKEN_MESSAGE = "samlToken:"

/**
 * Does nothing for null data or an empty url. Otherwise it saves the file into the public
 * Downloads folder under a name guessed from the url, content disposition and mime type. The web
 * view's cookies for that url are sent as a Cookie header so the download runs in the same session
 * as the page.
 */
@SuppressLint("ObsoleteSdkInt")
private fun downloadRequest(
    context: Context,
    downloadState: DownloadData?,
) {
    if (downloadState != null && !TextUtils.isEmpty(downloadState.url)) {
        val uri = Uri.parse(downloadState.url)
        val cookies = CookieManager.getInstance().getCookie(downloadState.url)
        val request =
            DownloadManager.Request(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(
                        downloadState.url,
                        downloadState.contentDisposition,
                        downloadState.mimetype,
                    ),
                )
                .setMimeType(downloadState.mimetype)
        request.allowScanningByMediaScanner()
        request.addRequestHeader("Cookie", cookies)
        // The request is handed to the system DownloadManager, which runs it outside the app and
        // posts a notification while it runs and after it completes.
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)

        // Shown as soon as the request is queued, so it confirms only that the download started,
        // not that it finished.
        AlertDialog.Builder(context)
            .setTitle(R.string.android_website_download_started_headline) // Title of the download
            .setMessage(R.string.android_website_download_started_message) // Message to display
            .setPositiveButton(
                R.string.android_website_download_started_ok,
                null,
            ) // Empty for default OK action
            .show() // Show the dialog
    }
}
