/*
 * Resolves a LoginViewModel from Koin when invoked, so it can serve as the zero-argument
 * initializer of a lazy delegate.
 */
package de.vallador.app.ui.login

import de.vallador.shared.ui.login.LoginViewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class LoginViewModelLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<LoginViewModel> {
    override operator fun invoke(): LoginViewModel {
        val declaringKClass = LoginViewModel::class
        // A scope component resolves within its own scope, while any other KoinComponent falls
        // back to the Koin root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(declaringKClass, this.qualifier, this.parameters)
    }
}
