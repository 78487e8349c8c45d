package de.vallador.app.ui.webcontent

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import com.google.accompanist.web.WebViewNavigator

/**
 * A tab that is tapped again while it shows: one page back. The screen comes anew for the tab's
 * new arguments and its page's history is restored before this navigator learns of it, so the
 * web view decides: with nothing to go back to, the page stays.
 */
fun WebViewNavigator.handleReselected() {
    navigateBack()
}

/**
 * Opens [url] in a custom tab whose toolbar has [toolbarColor]. The tab shows the page's own
 * title, so [title] only names the page to the caller.
 */
@Suppress("UNUSED_PARAMETER")
fun openChromeTab(context: Context, url: String, title: String, toolbarColor: Int) {
    CustomTabsIntent.Builder()
        .setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build())
        .setShowTitle(true)
        .build()
        .launchUrl(context, Uri.parse(url))
}
