package de.vallador.shared.data.network.platform

import kotlinx.serialization.Serializable

@Serializable
enum class LoginType {
    EMAIL_PASSWORD, SAML
}

@Serializable
data class PlatformUrlRequest(
    val url: String,
)

/**
 * What the backend tells about a platform; unset fields keep the stored platform's defaults.
 */
@Serializable
data class PlatformInfo(
    val shortName: String? = null,
    val showDisclaimer: Boolean? = null,
    val languages: List<String>? = null,
    val loginType: LoginType? = null,
    val apiSupported: ApiSupported = ApiSupported(),
)

@Serializable
data class ApiSupported(
    val buttonLayout: Boolean = false,
)

/**
 * The platform's branding; design is null for a platform without one.
 */
@Serializable
data class PlatformDesignDTO(
    val design: Design? = null,
) {
    @Serializable
    data class Design(
        val colors: Colors = Colors(),
        val headerMobile: HeaderMobile = HeaderMobile(),
    )

    @Serializable
    data class Colors(
        val general: List<Color> = emptyList(),
    )

    @Serializable
    data class Color(
        val id: String,
        val value: String? = null,
    )

    @Serializable
    data class HeaderMobile(
        val backgroundColor: String? = null,
        val logoAsset: String? = null,
    )
}

/**
 * A category of the platform's offers; url is the page that lists them.
 */
@Serializable
data class PlatformCategoryDTO(
    val name: String? = null,
    val url: String? = null,
    val children: List<PlatformCategoryDTO> = emptyList(),
)

/**
 * A brand whose offers the login page shows as a teaser.
 */
@Serializable
data class BrandDTO(
    val name: String,
    val logoUrl: String? = null,
)
