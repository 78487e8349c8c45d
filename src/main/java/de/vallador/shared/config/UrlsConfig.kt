package de.vallador.shared.config

/**
 * apiUrl is the backend's base URL with its scheme (e.g. "https://api.live.example"),
 * platformDomain the domain under which the platforms live (e.g. "live.example").
 */
data class UrlsConfig(
    val apiUrl: String?,
    val platformDomain: String?,
)
