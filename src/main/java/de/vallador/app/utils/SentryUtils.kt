package de.vallador.app.utils

import de.smf.setup.SmfSentry

/**
 * Tags every crash report with the platform it happened on.
 */
object SentryUtils {
    @JvmStatic
    fun setPlatformNameTag(sentry: SmfSentry, platformName: String?) = sentry.setTag("platform.name", platformName)

    @JvmStatic
    fun setPlatformUrlTag(sentry: SmfSentry, platformUrl: String?) = sentry.setTag("platform.url", platformUrl)
}
