/*
 * Keeps the search screen's state in step with two flows and turns its events into history
 * changes. At construction it subscribes to the selected platform and to the stored history, and
 * each emission replaces its own part of the state for as long as viewModelScope lives. Events
 * only call the add and remove use cases and never set state themselves, so the shown list changes
 * only when the history flow emits again.
 */
package de.vallador.shared.ui.search

import de.vallador.shared.domain.AddSearchQueryUsecase
import de.vallador.shared.domain.GetSearchHistoryUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.RemoveSearchQueryUsecase
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The in-site search: the platform's search page and the queries searched before.
 */
class SearchViewModelImp(
    getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    getSearchHistoryUsecase: GetSearchHistoryUsecase,
    private val addSearchQueryUsecase: AddSearchQueryUsecase,
    private val removeSearchQueryUsecase: RemoveSearchQueryUsecase,
) : SearchViewModel() {

    init {
        getSelectedPlatformUsecase().onEach { platform ->
            setState { copy(searchUrl = platform?.let { "${it.urlWithProtocol}/search" }.orEmpty()) }
        }.launchIn(viewModelScope)

        getSearchHistoryUsecase().onEach { setState { copy(history = it) } }.launchIn(viewModelScope)
    }

    override fun setInitialState() = SearchContract.State()

    /**
     * RemoveFromHistory passes the query untrimmed, so it must match the entry exactly as history
     * lists it.
     */
    override fun handleEvents(event: SearchContract.Event) {
        when (event) {
            // A blank query is searched but not kept.
            is SearchContract.Event.Search -> if (event.query.isNotBlank()) addSearchQueryUsecase(event.query.trim())
            is SearchContract.Event.RemoveFromHistory -> removeSearchQueryUsecase(event.query)
        }
    }
}
