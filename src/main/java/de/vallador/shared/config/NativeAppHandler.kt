package de.vallador.shared.config

/**
 * What the shared module asks of the app it runs in.
 */
interface NativeAppHandler {
    /** The language the user reads the app in, e.g. "de"; sent with the login. */
    val languageCode: String
}
