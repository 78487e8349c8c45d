package de.vallador.app.website

/**
 * Posted by the website's script interface when the login state changes; a null token is a logout.
 */
data class LoginStatusChangedEvent(val userHash: String?, val loginToken: String?)
