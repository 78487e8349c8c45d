package de.vallador.shared.data.network

import de.vallador.shared.data.network.login.Authorization
import de.vallador.shared.data.network.login.RefreshTokenRequest
import io.github.aakira.napier.Napier
import io.ktor.client.call.body
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.RefreshTokensParams
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.isSuccess

// The ktor plugin parts of PlatformApi's two clients: bearer tokens, logging, response logging.

/**
 * The stored tokens; without a login token the request goes out without Authorization.
 */
fun KtorLoadTokens(api: PlatformApi): suspend () -> BearerTokens? = {
    api.networkCoreHandler.loginToken?.let { BearerTokens(it, api.networkCoreHandler.refreshToken) }
}

/**
 * Called on a 401: trades the refresh token for new tokens and stores them. Null (no new tokens)
 * when shouldRefresh is false, no refresh token is stored or the backend refuses it.
 */
fun KtorRefreshTokens(shouldRefresh: Boolean, api: PlatformApi): suspend RefreshTokensParams.() -> BearerTokens? = {
    val refreshToken = api.networkCoreHandler.refreshToken
    if (!shouldRefresh || refreshToken.isNullOrEmpty()) {
        null
    } else {
        val response = api.refreshToken(RefreshTokenRequest(refreshToken))
        if (response.status.isSuccess()) {
            val authorization: Authorization = response.body()
            api.networkCoreHandler.onTokensRefreshed(authorization)
            authorization.token?.let { BearerTokens(it, authorization.refreshToken) }
        } else {
            Napier.d("token refresh refused with ${response.status.value}", tag = "PlatformApi")
            null
        }
    }
}

fun KtorHttpClientLogger(api: PlatformApi): Logger = object : Logger {
    override fun log(message: String) = Napier.d(message, tag = "PlatformApi")
}

fun UnauthorizedKtorLogger(api: PlatformApi): Logger = object : Logger {
    override fun log(message: String) = Napier.d(message, tag = "PlatformApi unauthorized")
}

fun KtorResponseObserver(api: PlatformApi): suspend (HttpResponse) -> Unit = { response ->
    Napier.d("${response.request.url} answered ${response.status.value}", tag = "PlatformApi")
}

fun UnauthorizedKtorResponseObserver(api: PlatformApi): suspend (HttpResponse) -> Unit = { response ->
    Napier.d("${response.request.url} answered ${response.status.value}", tag = "PlatformApi unauthorized")
}
