// Plain stand-in for the agency's Sentry set-up (crash reports), which no registry serves and which
// is a remote service: see the README. It uploads nothing; it logs what would be reported.
package de.smf.setup

import android.app.Application
import android.util.Log

object SmfSentry {

    val tags = mutableMapOf<String, String?>()

    fun setup(application: Application, dsn: String, environment: String) {
        // nothing to connect to
    }

    fun setTag(key: String, value: String?) {
        tags[key] = value
    }

    fun capture(throwable: Throwable) {
        Log.w("SmfSentry", "captured", throwable)
    }
}
