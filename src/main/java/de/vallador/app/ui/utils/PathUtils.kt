package de.vallador.app.ui.utils

import android.net.Uri
import android.webkit.CookieManager

/** Whether one of the path segments of [url] is [segment], e.g. "home" in "https://p.example/home?lang=de". */
fun isPartOfPath(segment: String, url: String?): Boolean =
    url != null && Uri.parse(url).pathSegments.contains(segment)

/** Whether the path of [url] holds the segments of [segment] in a row, e.g. "account/id" in ".../account/id/7". */
fun isSegmentPartOfPath(segment: String, url: String?): Boolean {
    if (url == null) return false
    val wanted = segment.trim('/').split('/')
    val segments = Uri.parse(url).pathSegments
    return (0..segments.size - wanted.size).any { start -> segments.subList(start, start + wanted.size) == wanted }
}

/** The cookies in which map_handler.js keeps the position that the app sent to the map page. */
val LOCATION_COOKIE_NAMES = listOf("app_latitude", "app_longitude")

/** Expires the location cookies of [url]'s site, so the next map page does not reuse an old position. */
fun removeLocationCookies(url: String) {
    val cookieManager = CookieManager.getInstance()
    LOCATION_COOKIE_NAMES.forEach { name -> cookieManager.setCookie(url, "$name=; Max-Age=0; Path=/") }
    cookieManager.flush()
}
