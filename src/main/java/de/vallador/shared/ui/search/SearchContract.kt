/*
 * Defines what the search screen and its view model exchange. A Search event carries the typed
 * query, and a RemoveFromHistory event names a past query. The Effect type has no cases declared,
 * and the state holds the history list and the search page URL. SearchViewModel ties BaseViewModel
 * to these three types.
 */
package de.vallador.shared.ui.search

import de.vallador.shared.ui.base.BaseViewModel
import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

sealed class SearchContract {

    /**
     * Neither event is checked here; SearchViewModelImp decides what to keep.
     */
    sealed class Event : ViewEvent {
        data class Search(val query: String) : Event()
        data class RemoveFromHistory(val query: String) : Event()
    }

    sealed class Effect : ViewSideEffect

    /**
     * searchUrl is the platform's search page; the screen adds "?s={query}".
     */
    data class State(
        val history: List<String> = emptyList(),
        val searchUrl: String = "",
    ) : ViewState
}

abstract class SearchViewModel : BaseViewModel<SearchContract.Event, SearchContract.State, SearchContract.Effect>()
