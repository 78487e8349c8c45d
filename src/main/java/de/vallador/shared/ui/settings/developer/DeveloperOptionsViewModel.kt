/*
 * Abstract base for the developer options view model, fixing BaseViewModel to
 * DeveloperOptionsContract's event, state and effect types.
 */
package de.vallador.shared.ui.settings.developer

import de.vallador.shared.ui.base.BaseViewModel

abstract class DeveloperOptionsViewModel :
    BaseViewModel<DeveloperOptionsContract.Event, DeveloperOptionsContract.State, DeveloperOptionsContract.Effect>()
