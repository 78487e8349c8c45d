/*
 * Keeps display flags, a debug error-page flag and a request id in the encrypted "settings" store,
 * opened through createObservableSettings when an instance is constructed. Each flag has a Flow
 * for observing and a nullable property for reading and writing, both on the same key, so a write
 * through the property is seen by the matching flow. A null assignment removes the key, after
 * which the flow falls back to false.
 */
package de.vallador.shared.data.preferences.settings

import com.russhwolf.settings.coroutines.getBooleanFlow
import de.vallador.shared.data.preferences.createObservableSettings
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow

class SettingsPreference {

    companion object {
        const val PREF_BRAND_LOGOS = "keyBrandLogos"
        const val PREF_SCAN_ICON = "keyScanIcon"
        const val PREF_DUMMY_ERROR_PAGE_STATE = "keyDummyErrorPageState"
        const val PREF_X_REQUEST_ID = "keyXRequestID"
    }

    /**
     * Every SettingsPreference instance opens its own wrapper, which reruns the encryption check
     * and migration on that file.
     */
    private val preferences = createObservableSettings("settings")

    val dummyErrorPageStateFlow: Flow<Boolean> =
        preferences.getBooleanFlow(PREF_DUMMY_ERROR_PAGE_STATE, false)

    val showBrandsAsImageFlow: Flow<Boolean> = preferences.getBooleanFlow(PREF_BRAND_LOGOS, false)

    val showScanIconFlow: Flow<Boolean> = preferences.getBooleanFlow(PREF_SCAN_ICON, false)

    /**
     * A null value means the key was never set or was removed, which is distinct from an explicit
     * false.
     */
    var showBrandsAsImage: Boolean?
        get() = preferences.getBooleanOrNull(PREF_BRAND_LOGOS)
        set(value) = if (value == null) {
            preferences.remove(PREF_BRAND_LOGOS)
        } else {
            preferences.putBoolean(PREF_BRAND_LOGOS, value)
        }

    var showScanIcon: Boolean?
        get() = preferences.getBooleanOrNull(PREF_SCAN_ICON)
        set(value) = if (value == null) {
            preferences.remove(PREF_SCAN_ICON)
        } else {
            preferences.putBoolean(PREF_SCAN_ICON, value)
        }

    var dummyErrorPageState: Boolean?
        get() = preferences.getBooleanOrNull(PREF_DUMMY_ERROR_PAGE_STATE)
        set(value) = if (value == null) {
            preferences.remove(PREF_DUMMY_ERROR_PAGE_STATE)
        } else {
            preferences.putBoolean(PREF_DUMMY_ERROR_PAGE_STATE, value)
        }

    var xRequestID: String?
        @OptIn(ExperimentalUuidApi::class)
        get() {
            // The getter never returns null. The first read stores a random UUID string and later
            // reads return that same value. After the value is set to null, the next read
            // generates and stores a new id.
            var xRequestID = preferences.getStringOrNull(PREF_X_REQUEST_ID)
            if (xRequestID == null) {
                xRequestID = Uuid.random().toString()
                preferences.putString(PREF_X_REQUEST_ID, xRequestID)
            }
            return xRequestID
        }
        set(value) = if (value == null) {
            preferences.remove(PREF_X_REQUEST_ID)
        } else {
            preferences.putString(PREF_X_REQUEST_ID, value)
        }
}
