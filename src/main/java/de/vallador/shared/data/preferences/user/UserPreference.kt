/*
 * Holds login tokens, cookie, consent and platform data in the encrypted "user_encrypted" store.
 * Strings and booleans are stored as they are, and PlatformData and PlatformDesign are stored as
 * JSON text using the default Json configuration. Every nullable property removes its key when set
 * to null and returns null when the key is absent. lastCookieCheck is the exception: it is never
 * null and defaults to 0.
 */
package de.vallador.shared.data.preferences.user

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.preferences.createEncryptedSettings
import de.vallador.shared.ui.main.PlatformDesign
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class UserPreference {

    companion object {
        const val PREF_LOGIN_TOKEN = "userContext:loginToken"
        const val PREF_PLATFORM_DATA = "platformData"
        const val PREF_PLATFORM_DESIGN = "platformDesign"
        const val PREF_PLATFORM_IS_SAML = "platformIsSaml"
        const val PREF_REFRESH_TOKEN = "refreshTokenKey"
        const val PREF_COOKIE = "userCookie"
        const val PREF_CONSENT = "consent"
        const val PREF_LAST_COOKIE_CHECK = "lastCookieCheck"
    }

    /**
     * The file name differs from the one used by SettingsPreference, so user data and display
     * settings are migrated and encrypted as separate files.
     */
    private val preferences = createEncryptedSettings("user_encrypted")

    var loginToken: String?
        get() = preferences.getStringOrNull(PREF_LOGIN_TOKEN)
        set(value) = if (value == null) {
            preferences.remove(PREF_LOGIN_TOKEN)
        } else {
            preferences.putString(PREF_LOGIN_TOKEN, value)
        }

    var refreshToken: String?
        get() = preferences.getStringOrNull(PREF_REFRESH_TOKEN)
        set(value) = if (value == null) {
            preferences.remove(PREF_REFRESH_TOKEN)
        } else {
            preferences.putString(PREF_REFRESH_TOKEN, value)
        }

    var platformData: PlatformData?
        get() = preferences.getStringOrNull(
            PREF_PLATFORM_DATA,
        )?.let {
            // The default Json configuration rejects unknown keys. Stored JSON with a field that
            // PlatformData no longer declares, or with the wrong shape, makes this getter throw
            // instead of returning null.
            Json.decodeFromString<PlatformData>(it)
        }
        set(value) = if (value == null) {
            preferences.remove(PREF_PLATFORM_DATA)
        } else {
            preferences.putString(
                PREF_PLATFORM_DATA,
                Json.encodeToString<PlatformData>(value),
            )
        }

    var platformDesign: PlatformDesign?
        get() = preferences.getStringOrNull(
            PREF_PLATFORM_DESIGN,
        )?.let {
            Json.decodeFromString<PlatformDesign>(it)
        }
        set(value) = if (value == null) {
            preferences.remove(PREF_PLATFORM_DESIGN)
        } else {
            // The serializer is inferred from the static type PlatformDesign, matching the type
            // that the getter decodes.
            preferences.putString(PREF_PLATFORM_DESIGN, Json.encodeToString(value))
        }

    var cookie: String?
        get() = preferences.getStringOrNull(PREF_COOKIE)
        set(value) = if (value == null) {
            preferences.remove(PREF_COOKIE)
        } else {
            preferences.putString(PREF_COOKIE, value)
        }

    var consent: Boolean?
        get() = preferences.getBooleanOrNull(PREF_CONSENT)
        set(value) = if (value == null) {
            preferences.remove(PREF_CONSENT)
        } else {
            preferences.putBoolean(PREF_CONSENT, value)
        }

    /**
     * The value is not nullable and cannot be removed. Before the first write it reads as 0L, so a
     * caller comparing against it sees a check that never happened.
     */
    var lastCookieCheck: Long
        get() = preferences.getLong(PREF_LAST_COOKIE_CHECK, 0L)
        set(value) {
            preferences.putLong(PREF_LAST_COOKIE_CHECK, value)
        }
}
