package de.vallador.app.ui.utils

import android.location.Location
import android.webkit.WebView

/**
 * The app's answers to a page: each is a DOM event on the page's window ("appGeolocation",
 * "appGeolocationPermission", "appPushNotificationsStatus") whose detail holds the values, for the
 * page's or a handler script's listeners.
 */
object JSBridge {

    fun sendGeoLocation(webView: WebView, location: Location) =
        dispatch(webView, "appGeolocation", "{latitude: ${location.latitude}, longitude: ${location.longitude}, accuracy: ${location.accuracy}}")

    fun sendGeolocationPermission(webView: WebView, granted: Boolean) =
        dispatch(webView, "appGeolocationPermission", "{granted: $granted}")

    fun returnPushNotificationsAreEnabled(webView: WebView, enabled: Boolean) =
        dispatch(webView, "appPushNotificationsStatus", "{enabled: $enabled}")

    private fun dispatch(webView: WebView, event: String, detail: String) {
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('$event', {detail: $detail}));", null)
    }
}
