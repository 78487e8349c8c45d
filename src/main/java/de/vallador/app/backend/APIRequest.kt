package de.vallador.app.backend

import java.util.Locale

/**
 * Base class for all API requests.
 */
open class APIRequest(
    val language: String = Locale.getDefault().language
)
