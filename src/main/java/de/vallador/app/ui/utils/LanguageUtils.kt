package de.vallador.app.ui.utils

import android.content.Context
import de.vallador.app.R

/**
 * The language the app's texts are shown in: each translation of the strings names its own, so a
 * device language the app has no texts for gives the default one.
 */
fun getCurrentLanguageCodeSupportedByApp(context: Context): String = context.getString(R.string.app_language_code)

/** The support address for the language the app is shown in. */
fun Context.getCurrentLanguageEmail(): String = getString(R.string.support_email_address)

fun isCurrentLanguageIsSupportedByPlatform(context: Context, languages: List<String>): Boolean =
    languages.any { it.equals(getCurrentLanguageCodeSupportedByApp(context), ignoreCase = true) }

/** The platform page [url] in the app's language, e.g. "https://p.example/home?lang=de". */
fun appendLanguageCode(url: String, context: Context): String {
    val separator = if (url.contains('?')) '&' else '?'
    return "$url${separator}lang=${getCurrentLanguageCodeSupportedByApp(context)}"
}
