/*
 * Wraps a Koin lookup of DeveloperOptionsViewModel in a no-argument function returning Any, so
 * that KoinViewModelHolder can use it as its lazy initializer.
 */
package de.vallador.app.ui.settings.developer

import de.vallador.shared.ui.settings.developer.DeveloperOptionsViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class KoinViewModelLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any {
    override operator fun invoke(): Any {
        // Resolve from the component's own scope if it has one, otherwise from the root scope
        val scope =
            if (component is KoinScopeComponent) {
                component.scope
            } else {
                component.getKoin().scopeRegistry.rootScope
            }

        // The qualifier and parameters pass through unchanged; with both null, as
        // KoinViewModelHolder passes them, the unqualified definition is resolved without
        // parameters, and the caller must cast the Any result.
        return scope.get(
            clazz = DeveloperOptionsViewModel::class,
            qualifier = qualifier,
            parameters = parameters,
        )
    }
}
