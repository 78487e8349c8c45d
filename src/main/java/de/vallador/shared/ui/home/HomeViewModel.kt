/*
 * Binds the home contract's types to BaseViewModel for an implementing view model.
 */
package de.vallador.shared.ui.home

import de.vallador.shared.ui.base.BaseViewModel

abstract class HomeViewModel : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>()
