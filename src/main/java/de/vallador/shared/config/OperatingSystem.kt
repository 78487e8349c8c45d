package de.vallador.shared.config

/**
 * code goes into the User-Agent, e.g. "cbde-android-build-36p".
 */
enum class OperatingSystem(val code: String) {
    ANDROID("android"),
    IOS("ios"),
}
