package de.vallador.app.website

/**
 * Posted when the user chose a platform, on the website or by scanning its QR code.
 */
data class UserSelectedPlatformEvent(val subdomain: String, val domain: String, val platformAccessedUrl: String?)
