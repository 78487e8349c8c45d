package de.vallador.shared.config

/**
 * The release channel of the app; the User-Agent ends in its letter (p, b, a).
 */
enum class BuildVariant {
    LIVE, BETA, ALPHA
}
