/*
 * Gives lazy access to a HomeViewModel that is resolved through Koin from this component.
 */
package de.vallador.app.ui.home

import de.vallador.shared.ui.home.HomeViewModel
import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools

/**
 * Inject a lazy dependency using Koin
 */
class HomeViewModelInjector : KoinComponent {
    /**
     * Resolution runs once, on the first read of value, with no qualifier and no parameters.
     */
    val value: HomeViewModel by lazy(KoinPlatformTools.defaultLazyMode()) {
        HomeViewModelLookup(this, null, null).invoke()
    }
}
