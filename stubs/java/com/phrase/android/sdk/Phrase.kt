// Plain stand-in for Phrase's over-the-air translations, which no registry serves here and which
// is a remote service: see the README. No translation arrives, so the app's own strings stay.
package com.phrase.android.sdk

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

object Phrase {

    /** Hands back the activity's own delegate. */
    @JvmStatic
    fun getDelegate(context: Context, delegate: AppCompatDelegate): AppCompatDelegate = delegate
}
