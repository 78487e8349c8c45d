/*
 * Serializable username-and-password login body; platformUrl is serialized under the key
 * platform_url.
 */
package de.vallador.shared.data.network.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LoginRequest(
    val username: String,
    val password: String,
    @SerialName("platform_url") val platformUrl: String,
    val language: String,
)
