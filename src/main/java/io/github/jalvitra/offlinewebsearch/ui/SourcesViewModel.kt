/*
 * Holds the state of the sources screen: the loaded sources, their operational data keyed by
 * source id, the typed and applied search text, and the chosen sort order, all in Compose state so
 * the UI recomposes when they change. loadDataIfNeeded compares the active database with the one
 * last loaded and picks either a full load with the loading flag or a quiet reload. deleteSource
 * and refreshAll call reload when their work ends, so the list matches the repositories again.
 * filteredSources, hasOutdatedSources and hasSourceErrors are computed again on every read.
 */
package io.github.jalvitra.offlinewebsearch.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceOperationalData
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceOperationalDataRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceOrder
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository
import io.github.jalvitra.offlinewebsearch.ui.screens.loadSources
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Sentinel value meaning no database is selected. */
const private val SENTINEL_NO_DATABASE = "\$__no_database__"

/** The sort orders offered as filters of the sources list. */
val SOURCE_FILTER_OPTIONS: List<FilterOption> = listOf(
    FilterOption(SourceOrder.ByUrl.name, "By URL"),
    FilterOption(SourceOrder.ByTitle.name, "By title"),
    FilterOption(SourceOrder.ByFetchTime.name, "By fetch time"),
    FilterOption(SourceOrder.ByConsecutiveErrors.name, "By errors"),
)

class SourcesViewModel : ViewModel() {
    val listState = LazyListState()
    // The text being typed; it has no effect on the list until performSearch copies it into
    // activeSearchQuery.
    var searchQuery by mutableStateOf("")
    var activeSearchQuery by mutableStateOf("")
        private set
    var activeFilterKey by mutableStateOf<String?>(null)
        private set
    // Kept as a MutableState object rather than a delegate so it can be handed to loadSources,
    // which sets it during a full load.
    private val loading = mutableStateOf(false)
    val isLoading: Boolean get() = loading.value
    private val sources = mutableStateOf<List<Source>>(emptyList())
    // A source with no entry here counts as having zero errors and a null fetch date.
    private var operationalData by mutableStateOf<Map<Long?, SourceOperationalData>>(emptyMap())
    var isRefreshingAll by mutableStateOf(false)
        private set
    /** The database the list was loaded from, or the sentinel when none was active. */
    private var loadedDatabase: String? = null

    // A missing operational record gives 0, so a source that was never fetched is not counted as
    // failing.
    private fun errors(source: Source) = operationalData[source.id]?.consecutive_errors ?: 0

    /** The sources matching the active search, in the order of the active filter. */
    val filteredSources: List<Source>
        get() {
            val query = activeSearchQuery.lowercase()
            // Case-insensitive substring match on title or URL; an empty query keeps every source,
            // and "wiki" matches a title "Wikipedia".
            val found = sources.value.filter { query.isEmpty() || query in it.title.lowercase() || query in it.url.lowercase() }
            // activeFilterKey must be a SourceOrder name, as the keys of SOURCE_FILTER_OPTIONS
            // are, because valueOf accepts nothing else.
            return when (activeFilterKey?.let { SourceOrder.valueOf(it) }) {
                SourceOrder.ByUrl -> found.sortedBy { it.url }
                SourceOrder.ByTitle -> found.sortedBy { it.title.lowercase() }
                // nullsFirst puts never-fetched sources first; the fetch dates are compared as
                // strings.
                SourceOrder.ByFetchTime -> found.sortedWith(compareBy(nullsFirst<String>()) { operationalData[it.id]?.date_fetched })
                // Sources with the most consecutive errors come first.
                SourceOrder.ByConsecutiveErrors -> found.sortedByDescending { errors(it) }
                null -> found
            }
        }

    /** Enabled sources without errors whose last fetch is outdated. */
    val hasOutdatedSources: Boolean
        get() = sources.value.any {
            // Sources with errors are left out here, since hasSourceErrors reports them.
            it.enabled && errors(it) == 0 && SourceOperationalDataRepository.isFetchOutdated(operationalData[it.id]?.date_fetched)
        }

    val hasSourceErrors: Boolean
        get() = sources.value.any { it.enabled && errors(it) > 0 }

    val isSearchButtonEnabled: Boolean get() = !isLoading

    /** Loads the list the first time for the active database, and quietly reloads it on later returns. */
    suspend fun loadDataIfNeeded(context: Context) {
        // The sentinel differs from the initial null of loadedDatabase, so even with no database
        // the first call runs load and clears the list.
        val database = AppConfigManager.config.value.activeDatabase ?: SENTINEL_NO_DATABASE
        if (database != loadedDatabase) {
            loadedDatabase = database
            load(context)
        } else {
            // Same database as before: reload does not touch the loading flag, so the current list
            // stays on screen while it refreshes.
            reload(context)
        }
    }

    fun loadSources(context: Context) {
        viewModelScope.launch { load(context) }
    }

    private suspend fun load(context: Context) = withContext(Dispatchers.IO) {
        val state = AppConfigManager.config.value.activeDatabaseState
        // No active database: both the list and its operational data are emptied.
        if (state == null) {
            sources.value = emptyList()
            operationalData = emptyMap()
            return@withContext
        }
        // loadSources fills sources and sets the loading flag; operational data is read only after
        // it returns.
        loadSources(context, state, loading, sources)
        operationalData = SourceOperationalDataRepository.getOperationalData(context, state).associateBy { it.source_id }
    }

    private suspend fun reload(context: Context) = withContext(Dispatchers.IO) {
        // With no active database the reload does nothing and leaves the shown list as it was.
        val state = AppConfigManager.config.value.activeDatabaseState ?: return@withContext
        sources.value = SourceRepository.getAllSources(context, state)
        operationalData = SourceOperationalDataRepository.getOperationalData(context, state).associateBy { it.source_id }
    }

    fun performSearch(context: Context) {
        activeSearchQuery = searchQuery.trim()
    }

    fun clearSearch(context: Context) {
        searchQuery = ""
        activeSearchQuery = ""
    }

    /** Orders the list by option; choosing the active option again returns to the loaded order. */
    fun setFilter(option: FilterOption, context: Context) {
        // Toggles: with ByUrl active, choosing ByUrl again sets null, and the loaded order is
        // shown.
        activeFilterKey = if (option.key == activeFilterKey) null else option.key
    }

    fun deleteSource(context: Context, sourceId: Long, deleteEntries: Boolean, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val (ok, error) = SourceRepository.deleteSource(context, AppConfigManager.config.value.activeDatabaseState, sourceId, deleteEntries)
            // Runs whether or not the delete succeeded, and before onResult, so the callback sees
            // the refreshed list.
            reload(context)
            onResult(ok, error)
        }
    }

    /** Refetches the outdated sources, and with includeErrored those that failed before. */
    fun refreshAll(context: Context, includeErrored: Boolean, onDone: (String) -> Unit) {
        val config = AppConfigManager.config.value
        // With no active database it returns without calling onDone.
        val state = config.activeDatabaseState ?: return
        // Network disabled: onDone gets the message and isRefreshingAll is never set.
        if (config.networkConfig.disabled) return onDone("Network access is disabled")
        isRefreshingAll = true
        viewModelScope.launch {
            val count = withContext(Dispatchers.IO) {
                // Taken before the outdated ones are fetched, so a source failing now is not fetched twice.
                val errored = if (!includeErrored) emptyList() else {
                    val erroredIds = SourceOperationalDataRepository.getOperationalData(context, state).filter { it.consecutive_errors > 0 }.map { it.source_id }
                    SourceRepository.getAllSources(context, state).filter { it.enabled && it.id in erroredIds }
                }
                // The count adds the outdated sources updated to the errored ones whose update
                // returned true first; 3 outdated plus 2 of 4 errored give "Refreshed 5
                // source(s)".
                SourceRepository.updateOutdatedSources(context, state) +
                    errored.count { SourceRepository.updateSourceMetaAndEntries(context, state, Url(it.url), it).first }
            }
            reload(context)
            // Cleared only after the reload, so the list is already current when the flag drops.
            isRefreshingAll = false
            onDone("Refreshed $count source(s)")
        }
    }
}
