package de.vallador.shared.data.network.login

import kotlinx.serialization.Serializable

/**
 * The tokens a login or a token refresh hands out.
 */
@Serializable
data class Authorization(
    val token: String? = null,
    val refreshToken: String? = null,
)

internal data class LoginResult(
    val authorization: Authorization?,
    val error: LoginError? = null,
)

/**
 * The reason a login was refused, as the backend words it.
 */
@Serializable
data class LegacyError(
    val message: String? = null,
)

@Serializable
data class RefreshTokenRequest(
    val refreshToken: String,
)

/**
 * cookie is a Set-Cookie header value for the platform's web session.
 */
@Serializable
data class CookieResponse(
    val cookie: String? = null,
)

/**
 * The texts of the platform's login page, for one language.
 */
@Serializable
data class PlatformText(
    val cbg3MobileHeadline: String? = null,
    val cbg3MobileSubline1: String? = null,
    val cbg3MobileSubline2: String? = null,
    val startpage: String? = null,
)
