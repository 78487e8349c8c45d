/*
 * Defines the categories screen's contract: the events it sends, its state and an effect type with
 * no members, which the abstract view model binds to BaseViewModel.
 */
package de.vallador.shared.ui.categories

import de.vallador.shared.ui.base.BaseViewModel
import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

/**
 * A category of offers; one with subcategories opens and closes, one without opens url.
 */
data class Category(
    val name: String,
    val url: String,
    val subcategories: List<Category> = emptyList(),
    val collapsed: Boolean = true,
)

sealed class CategoriesContract {

    sealed class Event : ViewEvent {
        data object GetCategories : Event()
        /**
         * The category is matched by equality, so it must be sent exactly as it sits in the state,
         * collapsed flag and subcategories included.
         */
        data class CollapseStateChanged(val category: Category) : Event()
    }

    sealed class Effect : ViewSideEffect

    data class State(
        val isLoading: Boolean = false,
        val categories: List<Category> = emptyList(),
    ) : ViewState
}

abstract class CategoriesViewModel :
    BaseViewModel<CategoriesContract.Event, CategoriesContract.State, CategoriesContract.Effect>()
