/*
 * Shows a platform's consent or SAML login page in a web view under a toolbar. On every
 * recomposition, the state's cookies are written into the shared WebView cookie store for the
 * platform URL. The page then loads either the platform root or its "/home" path, each passed
 * through appendLanguageCode, with a consent script chosen by login type. When the page reports
 * consent, SAML logins send the uid and hash captured earlier by onSamlTokenParsed, and other
 * logins accept consent and hide the content. The platform status bar color is selected while this
 * content stays in composition.
 */
package de.vallador.app.ui.login

import android.webkit.CookieManager
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.isPartOfPath
import de.vallador.app.ui.utils.model.JavaScriptData
import de.vallador.app.utils.JSLoader
import de.vallador.shared.data.network.platform.LoginType
import de.vallador.shared.ui.login.LoginContract

@Composable
fun ConsentAndSamlLoginContent(
    state: LoginContract.State,
    isSamlRedirect: Boolean,
    onLoginSaml: (String, String) -> Unit,
    onSamlVisibilityChanged: (Boolean) -> Unit,
    onAcceptConsentClicked: () -> Unit,
    onCancelClicked: () -> Unit,
    onPlatformStatusBarColorSelected: (Boolean) -> Unit,
) {
    // These start empty and are filled only by onSamlTokenParsed, so a consent reported before
    // that callback passes two empty strings to onLoginSaml.
    var uidSAML by remember { mutableStateOf("") }
    var hashSAML by remember { mutableStateOf("") }
    // Set from each URL change: the toolbar hides while the URL has "home" as a path part, and
    // status bar padding then takes the place of the toolbar's inset.
    var showToolbar by remember { mutableStateOf(true) }

    val urlWithProtocol = state.platform?.urlWithProtocol.orEmpty()

    // This runs during composition rather than inside an effect, so the cookies are set again on
    // each recomposition.
    for (cookie in state.cookies) {
        CookieManager.getInstance().setCookie(urlWithProtocol, cookie)
    }

    // The Unit key makes this run once on entry, and onDispose resets the flag when the content
    // leaves composition.
    DisposableEffect(Unit) {
        // Platform status bar color is used while this content is shown
        onPlatformStatusBarColorSelected(true)
        onDispose {
            onPlatformStatusBarColorSelected(false)
        }
    }

    val context = LocalContext.current

    // Only a SAML platform with isSamlRedirect loads the root URL; a SAML platform without the
    // redirect loads "/home" like the other login types.
    val updatedUrl = if (state.platform?.loginType == LoginType.SAML && isSamlRedirect) {
        appendLanguageCode(urlWithProtocol, context)
    } else {
        appendLanguageCode("${urlWithProtocol}/home", context)
    }

    val consentScript = if (state.platform?.loginType == LoginType.SAML) "consent_handler_saml.js" else "consent_handler.js"

    ToolbarComponent(
        title = if (state.showConsent) state.platform?.name.orEmpty() else "",
        hideToolbar = !showToolbar,
        showBackIcon = state.showConsent,
        onBackPressed = {
            onSamlVisibilityChanged(false)
        },
        containerColor = AppTheme.colors.background_1,
        contentColor = AppTheme.colors.onPrimary,
    ) {
        WebPageContent(
            modifier = Modifier
                .padding(it)
                .then(if (showToolbar) Modifier else Modifier.statusBarsPadding()),
            url = updatedUrl,
            javaScriptData = JavaScriptData(
                url = appendLanguageCode("${urlWithProtocol}/home", LocalContext.current),
                javaScriptCode = JSLoader.loadJS(LocalContext.current, consentScript)
            ),
            onConsent = {
                if (state.platform?.loginType == LoginType.SAML) {
                    onLoginSaml.invoke(uidSAML, hashSAML)
                } else {
                    onAcceptConsentClicked.invoke()
                    onSamlVisibilityChanged.invoke(false)
                }
            },
            onUrlChanged = { currentUrl ->
                showToolbar = isPartOfPath("home", currentUrl).not()
            },
            onDismiss = {
                onCancelClicked()
                onSamlVisibilityChanged.invoke(false)
            },
            onSamlTokenParsed = { uid, hash ->
                uidSAML = uid
                hashSAML = hash
            },
        )
    }
}
