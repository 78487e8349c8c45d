package de.vallador.shared.config

data class ApiConfig(
    val urlsConfig: UrlsConfig?,
    val xRequestedWithValue: String,
)

data class Variant(
    val country: Country,
    val buildVariant: BuildVariant,
    val apiConfig: ApiConfig,
)

data class CoreConfig(
    val variant: Variant,
    val operatingSystem: OperatingSystem,
    val versionCode: String,
)

/**
 * Without urlsConfig the environment's default hosts are used.
 */
fun createConfig(
    variant: BuildVariant,
    country: Country,
    backendEnvironment: BackendEnvironment,
    urlsConfig: UrlsConfig?,
    operatingSystem: OperatingSystem,
    versionCode: String,
): CoreConfig = CoreConfig(
    variant = Variant(
        country = country,
        buildVariant = variant,
        apiConfig = ApiConfig(
            urlsConfig = urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment),
            xRequestedWithValue = country.xRequestedWith,
        ),
    ),
    operatingSystem = operatingSystem,
    versionCode = versionCode,
)
