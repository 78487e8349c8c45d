/*
 * Resolves a DeveloperOptionsViewModel through KoinViewModelLookup on the first read of value,
 * then keeps returning that instance.
 */
package de.vallador.app.ui.settings.developer

import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools

class KoinViewModelHolder : KoinComponent {
    val value: Any by lazy(
        KoinPlatformTools.defaultLazyMode(),
        KoinViewModelLookup(component = this, qualifier = null, parameters = null),
    )
}
