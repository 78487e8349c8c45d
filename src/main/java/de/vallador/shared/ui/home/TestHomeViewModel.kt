/*
 * Stub view model that starts from the default state and ignores every event.
 */
package de.vallador.shared.ui.home

class TestHomeViewModel : HomeViewModel() {
    override fun setInitialState() = HomeContract.State()
    override fun handleEvents(event: HomeContract.Event) = Unit
}
