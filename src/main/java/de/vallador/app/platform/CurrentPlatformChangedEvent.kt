package de.vallador.app.platform

/**
 * Event carrying the platform that became the current one.
 */
data class CurrentPlatformChangedEvent(val newPlatform: Platform)
