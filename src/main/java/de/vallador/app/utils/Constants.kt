/*
 * Holds app-wide preference keys, deep-link URI templates and request header values, and derives
 * the country configuration and extra HTTP headers from them. configCountry and additionalHeaders
 * both build on the requested-with value, and the version header comes from the shared string
 * extension.
 */
package de.vallador.app.utils

import de.vallador.shared.config.Country
import de.vallador.shared.getCBHeaderAppVersionFormat

object Constants {
    const val KEY_ENVIRONMENT = "keyEnvironment"
    const val KEY_CUSTOM_API_CONFIG = "keyCustomApiConfig"
    const val SP_DEV_MODE = "devmode"
    const val JAVA_SCRIPT_HANDLER_NAME = "android_cbg3app_interface"
    const val X_REQUESTED_WITH_VALUE = "Android/de.vallador.app"
    private const val X_REQUESTED_WITH_KEY = "x-requested-with"
    private const val X_APP_VERSION_WITH_KEY = "x-app-version"

    /**
     * The {categoryId} placeholder is named by PARAM_CATEGORY_ID below.
     */
    const val DEEP_LINK_CATEGORY_URI = "cbenefde://open-category/?categoryId={categoryId}"
    const val PARAM_CATEGORY_ID = "categoryId"

    const val DEEP_LINK_SEARCH_URI = "cbenefde://search/?query={query}"
    const val PARAM_QUERY = "query"

    const val DEEP_LINK_SETTINGS_ACCOUNT_URI = "cbenefde://go/settings"
    const val DEEP_LINK_OPEN_NEARBY_URI = "cbenefde://go/nearby"
    const val DEEP_LINK_OPEN_BOOKMARKS_URI = "cbenefde://go/bookmarks"

    /**
     * The subject "germany" matches none of the listed strings, so the else branch runs and the
     * result is Country.DE.
     */
    val configCountry: Country
        get() = when ("germany") {
            "austria" -> Country.AT(X_REQUESTED_WITH_VALUE)
            "benelux" -> Country.BE(X_REQUESTED_WITH_VALUE)
            "spain" -> Country.ES(X_REQUESTED_WITH_VALUE)
            "italy" -> Country.IT(X_REQUESTED_WITH_VALUE)
            "switzerland" -> Country.CH(X_REQUESTED_WITH_VALUE)
            else -> {
                Country.DE(X_REQUESTED_WITH_VALUE)
            }
        }

    /**
     * Keeps the last two dot-separated labels with a leading dot, so "shop.example.de" becomes
     * ".example.de"; a string without a dot is returned unchanged.
     */
    fun extractDomain(url: String): String {
        val parts = url.split(".")
        if (parts.size < 2) return url
        return "." + parts.takeLast(2).joinToString(".")
    }

    /**
     * The map is rebuilt on every access, and the version header falls back to an empty string
     * when the extension returns null.
     */
    val additionalHeaders: Map<String, String>
        get() = mapOf(
            X_REQUESTED_WITH_KEY to X_REQUESTED_WITH_VALUE.replace("debug", "alpha"),
            X_APP_VERSION_WITH_KEY to ("".getCBHeaderAppVersionFormat() ?: "")
        )


}
