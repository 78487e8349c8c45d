package de.vallador.shared.data.preferences

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtils {
    fun readSharedPreferencesFile(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

object EncryptionChecker {
    // EncryptedSharedPreferences keeps its key set in the file under this name.
    private const val KEY_KEYSET = "__androidx_security_crypto_encrypted_prefs_key_keyset__"

    fun isEncrypted(sharedPreferences: SharedPreferences): Boolean = sharedPreferences.contains(KEY_KEYSET)
}
