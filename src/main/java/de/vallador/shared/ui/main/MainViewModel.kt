/*
 * Abstract base for the main screen's view model, typed on MainContract's event, state and effect.
 */
package de.vallador.shared.ui.main

import de.vallador.shared.ui.base.BaseViewModel

abstract class MainViewModel : BaseViewModel<MainContract.Event, MainContract.State, MainContract.Effect>()
