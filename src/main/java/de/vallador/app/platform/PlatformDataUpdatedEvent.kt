package de.vallador.app.platform

/**
 * Event carrying a platform before and after its data was updated
 */
data class PlatformDataUpdatedEvent(var oldPlatform: Platform? = null, var updatedPlatform: Platform? = null)
