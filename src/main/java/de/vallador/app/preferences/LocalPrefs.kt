/*
 * Keeps app-local flags in a private SharedPreferences file named "local_prefs", through one
 * injected singleton; the only flag here records whether onboarding was shown.
 */
package de.vallador.app.preferences

import android.app.Application
import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocalPrefs @Inject constructor(
    private val application: Application
) {
    private val prefs: SharedPreferences = application.getSharedPreferences("local_prefs", Application.MODE_PRIVATE)

    var onBoardingShown: Boolean
        get() {
            // Reads false until a value has been written.
            return prefs.getBoolean(KEY_ONBOARDING_SHWON, false)
        }
        set(value) {
            prefs.edit().putBoolean(KEY_ONBOARDING_SHWON, value).apply()
        }

    companion object {
        private const val KEY_ONBOARDING_SHWON = "KEY_ONBOARDING_SHWON"
    }
}
