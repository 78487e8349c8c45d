package de.vallador.shared.data.network.login

import kotlinx.serialization.Serializable

/**
 * Error response from login
 */
@Serializable
internal data class LoginError(
    val error: String,
    val legacy: LegacyError? = null
)
