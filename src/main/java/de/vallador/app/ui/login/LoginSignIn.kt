/*
 * Runs the account manager's sign-in flow and logs the outcome. Credentials produced by the flow
 * are forwarded to the supplied loginPressed callback.
 */
package de.vallador.app.ui.login

import de.vallador.app.security.AccountManager
import de.vallador.app.security.SignInResult

import io.github.aakira.napier.Napier

suspend fun loginSignIn(
    accountManager: AccountManager?,
    loginPressed: (email: String, password: String) -> Unit
) {
    // When accountManager is null, sign-in is skipped and the result is null, which the when below
    // handles as its own case.
    val signInResult = accountManager?.signIn { email, password ->
        loginPressed(email, password)
    }
    when (signInResult) {
        SignInResult.Cancelled -> {
            Napier.d("Login cancelled")
        }

        SignInResult.Failure -> {
            Napier.d("Login failed")
        }

        SignInResult.NoCredentials -> {
            Napier.d("No credentials")
        }

        is SignInResult.Success -> {
            Napier.d("Login success")
        }

        null -> {
            Napier.d("Activity is null")
        }
    }
}
