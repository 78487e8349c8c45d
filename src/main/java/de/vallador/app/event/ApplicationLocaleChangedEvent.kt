/*
 * Data class carrying the new Locale when the application locale changes.
 */
package de.vallador.app.event

import java.util.Locale

data class ApplicationLocaleChangedEvent(val newLocale: Locale)
