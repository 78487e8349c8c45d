package de.vallador.shared.data.preferences.search

import de.vallador.shared.data.preferences.createObservableSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json

/**
 * The user's in-site search history, newest first, each query once.
 */
class SearchRepository {

    companion object {
        const val PREF_SEARCH_QUERIES = "keySearchQueries"
    }

    private val preferences = createObservableSettings("search")

    private val _searchQueries = MutableStateFlow(
        preferences.getStringOrNull(PREF_SEARCH_QUERIES)
            ?.let { Json.decodeFromString<List<String>>(it) }
            ?: emptyList()
    )
    val searchQueries: StateFlow<List<String>> = _searchQueries

    fun addSearchQuery(query: String) {
        store(listOf(query) + _searchQueries.value.filter { it != query })
    }

    fun removeSearchQuery(query: String) {
        store(_searchQueries.value.filter { it != query })
    }

    fun removeAllSearchQueries() {
        preferences.remove(PREF_SEARCH_QUERIES)
        _searchQueries.value = emptyList()
    }

    private fun store(queries: List<String>) {
        preferences.putString(PREF_SEARCH_QUERIES, Json.encodeToString(queries))
        _searchQueries.value = queries
    }
}
