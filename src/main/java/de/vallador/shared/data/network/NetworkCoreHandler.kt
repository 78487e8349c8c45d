package de.vallador.shared.data.network

import de.vallador.shared.data.network.login.Authorization
import de.vallador.shared.data.preferences.user.UserPreference

/**
 * The session's tokens as the authenticated client sends and renews them.
 */
class NetworkCoreHandler(
    private val userPreference: UserPreference,
) {
    val loginToken: String?
        get() = userPreference.loginToken

    val refreshToken: String?
        get() = userPreference.refreshToken

    fun onTokensRefreshed(authorization: Authorization) {
        userPreference.loginToken = authorization.token
        userPreference.refreshToken = authorization.refreshToken
    }
}
