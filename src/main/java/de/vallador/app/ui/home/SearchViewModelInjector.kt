/*
 * Gives lazy access to a SearchViewModel that is resolved through Koin from this component.
 */
package de.vallador.app.ui.home

import de.vallador.shared.ui.search.SearchViewModel
import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools

/**
 * Inject a lazy dependency using Koin
 */
class SearchViewModelInjector : KoinComponent {
    /**
     * The lookup runs only on the first access of value, passing neither a qualifier nor
     * parameters.
     */
    val value: SearchViewModel by lazy(KoinPlatformTools.defaultLazyMode()) {
        SearchViewModelLookup(this, null, null).invoke()
    }
}
