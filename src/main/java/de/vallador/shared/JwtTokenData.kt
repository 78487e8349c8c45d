package de.vallador.shared

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The payload of the login token: when it was issued and when it expires, in seconds since the
 * epoch (GMT).
 */
@Serializable
data class JwtTokenData(
    @SerialName("iat") val creationTimestamptSecondsGMT: Long? = null,
    @SerialName("exp") val expirationTimestampSecondsGMT: Long? = null,
)
