/*
 * Reads a saved password credential through androidx CredentialManager and reports the outcome as
 * a SignInResult. signIn suspends while the system picker shows; a picked password credential is
 * passed to the callback before Success is returned, and each other outcome maps to one of the
 * three other results.
 */
package de.vallador.app.security

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

/**
 * Success carries the credential's id, which signIn passes on as the e-mail.
 */
sealed class SignInResult {
    data object Cancelled : SignInResult()
    data object Failure : SignInResult()
    data object NoCredentials : SignInResult()
    class Success(val email: String) : SignInResult()
}

/** The e-mail and password that the user saved for the app with the system's credential manager. */
class AccountManager(private val context: Context) {

    private val credentialManager = CredentialManager.create(context)

    /** Asks the user to pick saved credentials; those picked go to [onCredentials]. */
    suspend fun signIn(onCredentials: (email: String, password: String) -> Unit): SignInResult =
        try {
            val response = credentialManager.getCredential(context, GetCredentialRequest(listOf(GetPasswordOption())))
            val credential = response.credential
            // Only password options are requested, but any other credential type ends as
            // NoCredentials.
            if (credential is PasswordCredential) {
                onCredentials(credential.id, credential.password)
                SignInResult.Success(credential.id)
            } else {
                SignInResult.NoCredentials
            }
        } catch (e: GetCredentialCancellationException) {
            SignInResult.Cancelled
        } catch (e: NoCredentialException) {
            SignInResult.NoCredentials
        } catch (e: GetCredentialException) {
            // Caught after its two subclasses above, so only other credential errors become
            // Failure.
            SignInResult.Failure
        }
}
