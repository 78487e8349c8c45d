package de.vallador.app.user

/**
 * The signed-in user: the hash that names them to the backend and the token that signs their
 * requests.
 */
data class UserContext(val userHash: String?, val loginToken: String?) {
    val isLoggedIn: Boolean
        get() = userHash != null && loginToken != null
}
