/*
 * Builds key-value settings for a named preferences file, backed by EncryptedSharedPreferences
 * under an AES256-GCM master key. Before the encrypted wrapper is opened, the raw file is checked.
 * If the check finds no encryption, its plain entries are copied into an encrypted store of the
 * same name and removed from the plain view. The result is wrapped in SharedPreferencesSettings,
 * so callers can observe key changes; `createEncryptedSettings` returns the same object typed as
 * plain `Settings`.
 */
package de.vallador.shared.data.preferences

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.russhwolf.settings.ObservableSettings
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import de.vallador.shared.getCoreApplicationContext
import io.github.aakira.napier.Napier
import java.io.IOException
import java.security.GeneralSecurityException

fun createObservableSettings(name: String): ObservableSettings {
    // The raw file is read before the encrypted wrapper exists, so the check below sees the
    // entries exactly as they are stored on disk.
    val sharedPreferences = SharedPreferencesUtils.readSharedPreferencesFile(getCoreApplicationContext(), name)
    // Handle existing values
    if (EncryptionChecker.isEncrypted(sharedPreferences)) {
        Napier.d("File $name is encrypted non migration needed")
    } else {
        Napier.d("File $name is not encrypted")
        // Migration must run before the encrypted wrapper below is created, so that the wrapper
        // reads entries already rewritten in encrypted form.
        migrateToEncryptedSharedPreferences(name)
    }

    // File name, master key scheme and both encryption schemes match those used in the migration,
    // so both open the same store; they must be changed together.
    val encryptedPreferences = EncryptedSharedPreferences.create(
        getCoreApplicationContext(),
        name,
        MasterKey.Builder(getCoreApplicationContext())
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    return SharedPreferencesSettings(encryptedPreferences)
}

/**
 * Each call builds a new wrapper and repeats the encryption check; nothing is cached between
 * calls.
 */
fun createEncryptedSettings(name: String): Settings {
    return createObservableSettings(name)
}

// Function to migrate data from SharedPreferences to EncryptedSharedPreferences
private fun migrateToEncryptedSharedPreferences(prefName: String) {
    val prefs = getCoreApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE)
    // The plain entries are snapshotted before any edit, so the later removal and copy both work
    // from the same set of keys.
    val allPrefs = prefs.all

    try {
        val encryptedPrefs = EncryptedSharedPreferences.create(
            getCoreApplicationContext(),
            prefName,
            MasterKey.Builder(getCoreApplicationContext())
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        // Clear existing SharedPreferences only once the encrypted store exists, so a failure
        // keeps them. Key by key, as the same file now holds the encrypted store's key sets.
        prefs.edit().apply { allPrefs.keys.forEach { remove(it) } }.apply()
        val encEditor = encryptedPrefs.edit()
        for ((key, value) in allPrefs) {
            // Only String, Int, Boolean, Float and Long values are copied; any other type, such as
            // a string set, matches no branch and is not written to the encrypted store.
            when (value) {
                is String -> encEditor.putString(key, value)
                is Int -> encEditor.putInt(key, value)
                is Boolean -> encEditor.putBoolean(key, value)
                is Float -> encEditor.putFloat(key, value)
                is Long -> encEditor.putLong(key, value)
            }
        }
        encEditor.apply()
    } catch (e: GeneralSecurityException) {
        // Failures are only printed and the function returns normally; createObservableSettings
        // then still tries to open the encrypted store itself.
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}
