/*
 * Loads the platform's categories at construction and toggles one category's collapsed flag per
 * tap, keeping both results in the screen state.
 */
package de.vallador.shared.ui.categories

import de.vallador.shared.domain.GetCategoriesUsecase
import kotlinx.coroutines.launch

class CategoriesViewModelImp(
    private val getCategoriesUsecase: GetCategoriesUsecase,
) : CategoriesViewModel() {

    /**
     * Runs during construction; the lazy state flow lets setInitialState be called from here.
     */
    init {
        setEvent(CategoriesContract.Event.GetCategories)
    }

    override fun setInitialState() = CategoriesContract.State()

    override fun handleEvents(event: CategoriesContract.Event) {
        when (event) {
            CategoriesContract.Event.GetCategories -> viewModelScope.launch {
                setState { copy(isLoading = true) }
                val categories = getCategoriesUsecase()
                setState { copy(isLoading = false, categories = categories) }
            }

            // Only the tapped category opens or closes; the others keep their state.
            is CategoriesContract.Event.CollapseStateChanged -> setState {
                copy(categories = categories.map {
                    // Whole-value equality: two categories identical in every field would both
                    // toggle.
                    if (it == event.category) it.copy(collapsed = !it.collapsed) else it
                })
            }
        }
    }
}
