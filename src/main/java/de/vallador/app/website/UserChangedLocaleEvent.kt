package de.vallador.app.website

import java.util.Locale

/**
 * Posted by the website's script interface when the user picks a language.
 */
data class UserChangedLocaleEvent(val locale: Locale)
