package de.vallador.app.user

/**
 * Posted when a user logged in, or the stored session changed to another user or token.
 */
data class LoginEvent(val userContext: UserContext?)
