// Plain stand-in for the agency's App Center set-up (crash reports and in-app updates), which no
// registry serves and which is a remote service: see the README. It finds no update and sends nothing.
package de.smf.setup

import android.app.Activity
import android.app.Application

object SmfAppCenter {

    /**
     * isUpdateActivity tells on which screens an update may be offered; inAppUpdates turns the
     * update check on.
     */
    class DistributionConfig(val isUpdateActivity: (Activity) -> Boolean, val inAppUpdates: Boolean)

    /** @return whether the set-up ran; the stand-in always runs it. */
    fun setup(application: Application, appSecret: String, distributionConfig: DistributionConfig): Boolean = true
}
