package de.vallador.shared.data

import android.webkit.CookieManager

/**
 * The WebView's cookie store, so that the platform pages see the session the app holds.
 */
class KMMCookieManager {

    /**
     * The value of the cookie named name that the store sends to url, or null.
     */
    fun getCookie(url: String, name: String): String? =
        CookieManager.getInstance().getCookie(url)
            ?.split(";")
            ?.map { it.trim() }
            ?.find { it.startsWith("$name=") }
            ?.substringAfter("=")

    fun storeCookie(url: String, setCookie: String) {
        CookieManager.getInstance().setCookie(url, setCookie)
        CookieManager.getInstance().flush()
    }

    fun removeAllCookies() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
