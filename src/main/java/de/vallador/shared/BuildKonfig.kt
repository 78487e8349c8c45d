/*
 * Exposes the shared core module's version as one fixed string.
 */
package de.vallador.shared

object BuildKonfig {
    val coreModuleVersion: String = "1.1.3"
}
