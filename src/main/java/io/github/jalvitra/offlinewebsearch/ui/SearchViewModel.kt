package io.github.jalvitra.offlinewebsearch.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.data.repositories.Source

/** The search state that all screens share, and the selections they hand to each other. */
class SearchViewModel : ViewModel() {
    var selectedEntry by mutableStateOf<Entry?>(null)
    var selectedSource by mutableStateOf<Source?>(null)
    var selectedDatabaseUrl by mutableStateOf<String?>(null)
    var selectedDatabaseState by mutableStateOf<DatabaseState?>(null)
    var previewUrl by mutableStateOf<String?>(null)

    val listState = LazyListState()
    var searchQuery by mutableStateOf("")
    var activeSearchQuery by mutableStateOf("")
        private set
    var activeFilter by mutableStateOf(SearchFilter.None)
        private set
    val isFilterVisits: Boolean get() = activeFilter == SearchFilter.Visited
    val isFilterReadLater: Boolean get() = activeFilter == SearchFilter.ReadLater
    var currentPage by mutableStateOf(1)
        private set
    var totalPages by mutableStateOf(1)
        private set
    var showSuggestions by mutableStateOf(false)
    var suggestions by mutableStateOf<List<String>>(emptyList())
        private set
    var filteredData by mutableStateOf<List<Entry>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    val isSearchButtonEnabled: Boolean get() = !isLoading

    // The JVM name keeps it apart from the searchQuery property's setter.
    @JvmName("applySearchQuery")
    fun setSearchQuery(query: String) {
        searchQuery = query
    }

    fun performSearch(context: Context) {} // SKELETON

    fun refreshPage(context: Context) {} // SKELETON

    fun nextPage(context: Context) {} // SKELETON

    fun previousPage(context: Context) {} // SKELETON

    fun setFilter(context: Context, filter: SearchFilter) {} // SKELETON

    fun clearSearch() {} // SKELETON

    suspend fun loadDataIfNeeded(context: Context) {} // SKELETON

    fun resetToDefaults() {} // SKELETON

    fun deleteEntry(context: Context, entry: Entry, onResult: (Boolean) -> Unit) {} // SKELETON

    fun recordVisit(context: Context, entry: Entry) {} // SKELETON

    fun updateEntryBookmarked(entry: Entry, bookmarked: Boolean) {} // SKELETON
}
