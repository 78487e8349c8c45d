package de.vallador.app.scanner

/**
 * A scanned platform URL: whether the backend knows it, and its subdomain and domain.
 */
data class QrCodeProcessingResult(val valid: Boolean, val subdomain: String?, val domain: String?)
