package de.vallador.app.platform

import de.vallador.app.backend.APIRequest

/**
 * Request for a Platform object
 * @param url the URL to load the platform from
 */
data class GetPlatformRequest(val url: String): APIRequest("de")
