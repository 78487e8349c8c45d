/*
 * Sets up SmfAppCenter and SmfSentry for the application, then tags Sentry with the platform name
 * and URL, either of which may be null.
 */
@file:JvmName("CrashAndUpdateHandling")

package de.vallador.app.app

import de.vallador.app.utils.SentryUtils
import de.vallador.app.website.WebsiteActivity
import de.smf.setup.SmfAppCenter
import de.smf.setup.SmfSentry

fun VallaDorApplication.initServices(platformName: String?, platformUrl: String?) {
    // The distribution config's predicate accepts only WebsiteActivity instances.
    SmfAppCenter.setup(
        this,
        "APP_CENTER_SECRET_PLACEHOLDER",
        SmfAppCenter.DistributionConfig({ it is WebsiteActivity }, false)
    )

    SmfSentry.setup(
        this,
        "SENTRY_DSN_PLACEHOLDER",
        "release"
    )

    SentryUtils.setPlatformNameTag(SmfSentry, platformName)
    SentryUtils.setPlatformUrlTag(SmfSentry, platformUrl)
}
