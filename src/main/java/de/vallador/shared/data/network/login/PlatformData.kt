package de.vallador.shared.data.network.login

import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.network.platform.LoginType
import de.vallador.shared.utils.getKoinInstance
import kotlinx.serialization.Serializable

/**
 * A platform as the backend's search finds it; url is its host without a scheme. The fields after
 * slug come from the platform info and start at their defaults.
 */
@Serializable
data class PlatformData(
    val id: Int,
    val url: String,
    val name: String,
    val slug: String,
    val shortName: String? = null,
    val showDisclaimer: Boolean = true,
    val languages: List<String> = emptyList(),
    val loginType: LoginType = LoginType.EMAIL_PASSWORD,
    val registrationUrl: String? = null,
) {
    val urlWithProtocol: String
        get() = "https://$url"

    /**
     * The platform's domain under the configured platform domain, e.g. "acme.live.example"; the
     * web cookies are set for it.
     */
    fun constructPlatformDomainFromConfig(): String =
        getKoinInstance<CoreConfig>().variant.apiConfig.urlsConfig?.platformDomain
            ?.takeIf { it.isNotEmpty() }
            ?.let { "$slug.$it" }
            ?: url
}
