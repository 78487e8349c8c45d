/*
 * Resolves a SearchViewModel from Koin when invoked, so the lookup can be handed on as a plain
 * no-argument function.
 */
package de.vallador.app.ui.home

import de.vallador.shared.ui.search.SearchViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SearchViewModelLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<SearchViewModel> {
    override fun invoke(): SearchViewModel {
        // The component's own scope is used when it is a KoinScopeComponent, and otherwise the
        // root scope of its Koin instance is used.
        val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
        return scope.get(SearchViewModel::class, qualifier, parameters )
    }
}
