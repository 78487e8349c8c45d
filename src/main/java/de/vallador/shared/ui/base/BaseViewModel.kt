package de.vallador.shared.ui.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import androidx.lifecycle.viewModelScope as lifecycleScope

interface ViewState

interface ViewEvent

interface ViewSideEffect

/**
 * A screen's view model: the screen sends events, reads the state and collects one-off effects.
 */
abstract class BaseViewModel<Event : ViewEvent, UiState : ViewState, Effect : ViewSideEffect> : ViewModel() {

    abstract fun setInitialState(): UiState

    abstract fun handleEvents(event: Event)

    // Lazy, so that setInitialState may read the subclass's constructor properties.
    private val _viewState: MutableStateFlow<UiState> by lazy { MutableStateFlow(setInitialState()) }
    val viewState: StateFlow<UiState> get() = _viewState

    // Buffered, so that an effect sent before the screen collects is not lost.
    private val _effect: Channel<Effect> = Channel(Channel.BUFFERED)
    val effect: Flow<Effect> = _effect.receiveAsFlow()

    val viewModelScope: CoroutineScope
        get() = lifecycleScope

    fun setEvent(event: Event) {
        handleEvents(event)
    }

    protected fun setState(reducer: UiState.() -> UiState) {
        _viewState.update(reducer)
    }

    protected fun setEffect(effect: Effect) {
        _effect.trySend(effect)
    }
}
