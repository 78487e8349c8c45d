package de.vallador.app.scanner

import de.vallador.app.backend.APIRequest

/**
 * Asks the backend whether a scanned host belongs to a platform.
 */
data class CheckUrlRequest(val host: String) : APIRequest()
