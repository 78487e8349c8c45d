package de.vallador.app.scanner

/**
 * A missing "valid" key counts as invalid.
 */
data class CheckUrlResponse(val valid: Boolean = false)
