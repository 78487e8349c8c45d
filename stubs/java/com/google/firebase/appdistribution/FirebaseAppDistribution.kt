// Plain stand-in for Firebase App Distribution (tester updates), which no registry serves here and
// which is a remote service: see the README. It never finds a new release.
package com.google.firebase.appdistribution

class FirebaseAppDistribution private constructor() {

    /** There is never a new release, so the task ends at once without progress or failure. */
    fun updateIfNewReleaseAvailable(): UpdateTask = UpdateTask()

    companion object {
        private val shared = FirebaseAppDistribution()

        @JvmStatic
        fun getInstance(): FirebaseAppDistribution = shared
    }
}

/** The update check's result; with no release to fetch no listener is ever called. */
class UpdateTask internal constructor() {

    fun addOnProgressListener(listener: OnProgressListener): UpdateTask = this

    fun addOnFailureListener(listener: OnFailureListener): UpdateTask = this
}

fun interface OnProgressListener {
    fun onProgressUpdate(updateProgress: UpdateProgress)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class UpdateProgress
