package de.vallador.shared.config

/**
 * The backend the app talks to; key is what the developer settings store.
 */
enum class BackendEnvironment(val key: String) {
    PRODUCTION("production"),
    STAGING("staging");

    companion object {
        /**
         * An unknown or missing key means production.
         */
        fun getByKey(key: String?): BackendEnvironment = entries.find { it.key == key } ?: PRODUCTION
    }
}
