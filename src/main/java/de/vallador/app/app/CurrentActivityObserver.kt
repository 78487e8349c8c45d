/*
 * Tracks the resumed activity through lifecycle callbacks, and only resume and pause change that
 * state. The object receives these callbacks only after it is registered with an Application.
 */
package de.vallador.app.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Knows the activity in the foreground, or null while none is.
 */
object CurrentActivityObserver : Application.ActivityLifecycleCallbacks {

    var currentActivity: Activity? = null
        private set

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // The identity check stops a late pause of an older activity from clearing a newer one
        // that has already resumed.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
