/*
 * Abstract base for the settings view model, typed on SettingsContract's event, state and effect.
 */
package de.vallador.shared.ui.settings

import de.vallador.shared.ui.base.BaseViewModel

abstract class SettingsViewModel : BaseViewModel<SettingsContract.Event, SettingsContract.State, SettingsContract.Effect>()
