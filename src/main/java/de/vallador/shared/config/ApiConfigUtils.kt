package de.vallador.shared.config

object ApiConfigUtils {

    /**
     * The backend and platform domain of an environment, the same hosts as the older app's
     * settings; every country edition uses them.
     */
    fun getDefaultConfig(country: Country, env: BackendEnvironment): UrlsConfig = when (env) {
        BackendEnvironment.PRODUCTION -> UrlsConfig("https://api.live.example", "live.example")
        BackendEnvironment.STAGING -> UrlsConfig("https://api.staging.example", "staging.example")
    }
}
