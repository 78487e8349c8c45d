/*
 * Waits one second while the search field is unfocused, then acts. With no web history it focuses
 * the field. Otherwise it goes back one page and clears the query 300 ms later.
 */
package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.google.accompanist.web.WebViewNavigator

import kotlinx.coroutines.delay

suspend fun searchFocusEffect(
    isFocused : MutableState<Boolean>,
    navigator: WebViewNavigator,
    focusRequester : FocusRequester,
    query : MutableState<String>
) {
    if (!isFocused.value) {
        // delay can be cancelled, so if the calling coroutine is cancelled during this second,
        // neither branch runs.
        delay(1000)
        if(!navigator.canGoBack) {
            focusRequester.requestFocus()
        } else {
            navigator.navigateBack()
            delay(300)
            query.value= ""
        }
    }
}
