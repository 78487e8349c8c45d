/*
 * Serializable login body sending uid and hash rather than a password, with platformUrl keyed
 * platform_url.
 */
package de.vallador.shared.data.network.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LoginRequestSaml(
    val uid: String,
    val hash: String,
    @SerialName("platform_url") val platformUrl: String,
)
