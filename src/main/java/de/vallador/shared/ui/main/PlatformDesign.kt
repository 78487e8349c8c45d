package de.vallador.shared.ui.main

import kotlinx.serialization.Serializable

/**
 * The branding of the selected platform, as "#RRGGBB" colours and the header logo's URL.
 */
@Serializable
data class PlatformDesign(
    val backgroundPrimaryColor: String? = null,
    val tintPrimaryColor: String? = null,
    val backgroundSecondaryColor: String? = null,
    val tintSecondaryColor: String? = null,
    val headerColor: String? = null,
    val logoAssetImage: String? = null,
)
