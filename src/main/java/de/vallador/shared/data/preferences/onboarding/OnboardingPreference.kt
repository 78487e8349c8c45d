package de.vallador.shared.data.preferences.onboarding

import com.russhwolf.settings.coroutines.getBooleanFlow
import de.vallador.shared.data.preferences.createObservableSettings
import kotlinx.coroutines.flow.Flow

/**
 * Whether the onboarding was finished and whether its notification step was answered.
 */
class OnboardingPreference {

    companion object {
        const val PREF_ONBOARDING_SHOWN = "keyOnBoardingShown"
        const val PREF_NOTIFICATION_PERMISSION_SELECTED = "keyNotificationPermissionSelected"
    }

    private val preferences = createObservableSettings("onboarding")

    var onBoardingShown: Boolean
        get() = preferences.getBoolean(PREF_ONBOARDING_SHOWN, false)
        set(value) = preferences.putBoolean(PREF_ONBOARDING_SHOWN, value)

    var notificationPermissionIsSelected: Boolean
        get() = preferences.getBoolean(PREF_NOTIFICATION_PERMISSION_SELECTED, false)
        set(value) = preferences.putBoolean(PREF_NOTIFICATION_PERMISSION_SELECTED, value)

    val notificationPermissionIsSelectedFlow: Flow<Boolean> =
        preferences.getBooleanFlow(PREF_NOTIFICATION_PERMISSION_SELECTED, false)
}
