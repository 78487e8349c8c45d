/*
 * Provides a LoginViewModel that is resolved from Koin on first access of value, using
 * LoginViewModelLookup with no qualifier or parameters.
 */
package de.vallador.app.ui.login

import de.vallador.shared.ui.login.LoginViewModel

import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools

internal class KoinLoginViewModel : KoinComponent {
    private val valueDelegate = lazy(KoinPlatformTools.defaultLazyMode()) { LoginViewModelLookup(this, null, null).invoke() }
    val value: LoginViewModel by this.valueDelegate
}
