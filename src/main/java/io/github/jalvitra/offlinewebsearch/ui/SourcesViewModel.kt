package io.github.jalvitra.offlinewebsearch.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import io.github.jalvitra.offlinewebsearch.data.repositories.Source

/** Sentinel value meaning no database is selected. */
const private val SENTINEL_NO_DATABASE = "\$__no_database__"

/** The sort orders offered as filters of the sources list. */
val SOURCE_FILTER_OPTIONS: List<FilterOption> = emptyList() // SKELETON

class SourcesViewModel : ViewModel() {
    val listState = LazyListState()
    var searchQuery by mutableStateOf("")
    var activeSearchQuery by mutableStateOf("")
        private set
    var activeFilterKey by mutableStateOf<String?>(null)
        private set
    var isLoading by mutableStateOf(false)
        private set
    var filteredSources by mutableStateOf<List<Source>>(emptyList())
        private set
    var isRefreshingAll by mutableStateOf(false)
        private set
    var hasOutdatedSources by mutableStateOf(false)
        private set
    var hasSourceErrors by mutableStateOf(false)
        private set
    val isSearchButtonEnabled: Boolean get() = !isLoading

    suspend fun loadDataIfNeeded(context: Context) {} // SKELETON

    fun loadSources(context: Context) {} // SKELETON

    fun performSearch(context: Context) {} // SKELETON

    fun clearSearch(context: Context) {} // SKELETON

    fun setFilter(option: FilterOption, context: Context) {} // SKELETON

    fun deleteSource(context: Context, sourceId: Long, deleteEntries: Boolean, onResult: (Boolean, String?) -> Unit) {} // SKELETON

    /** Refetches the outdated sources, and with includeErrored those that failed before. */
    fun refreshAll(context: Context, includeErrored: Boolean, onDone: (String) -> Unit) {} // SKELETON
}
