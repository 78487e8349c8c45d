/*
 * Moves keyboard focus to the given requester only when the web navigator has no back history.
 */
package de.vallador.app.ui.home

import androidx.compose.ui.focus.FocusRequester

import com.google.accompanist.web.WebViewNavigator

fun requestFocusIfNoBack(navigator: WebViewNavigator, focusRequester: FocusRequester) {
    if (!navigator.canGoBack) {
        focusRequester.requestFocus()
    }
}
