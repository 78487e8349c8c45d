package de.vallador.app.user

/**
 * Posted when the user with this hash logged out.
 */
data class LogoutEvent(val userHash: String?)
