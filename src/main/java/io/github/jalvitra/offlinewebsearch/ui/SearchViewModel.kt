package io.github.jalvitra.offlinewebsearch.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.AppConfiguration
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.OrderBy
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.data.repositories.EntrySqliteRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.EntryVisitHistoryRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.ReadLaterRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.SearchHistoryRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.deleteEntry as deleteEntryFromDatabase
import io.github.jalvitra.offlinewebsearch.data.repositories.getEntriesPage
import io.github.jalvitra.offlinewebsearch.data.repositories.incrementVisitSql
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** The search state that all screens share, and the selections they hand to each other. */
class SearchViewModel : ViewModel() {
    var selectedEntry by mutableStateOf<Entry?>(null)
    var selectedSource by mutableStateOf<Source?>(null)
    var selectedDatabaseUrl by mutableStateOf<String?>(null)
    var selectedDatabaseState by mutableStateOf<DatabaseState?>(null)
    var previewUrl by mutableStateOf<String?>(null)

    val listState = LazyListState()
    private var typedQuery by mutableStateOf("")

    /** The text in the search box; setting it loads the suggestions for it. */
    var searchQuery: String
        get() = typedQuery
        set(value) {
            typedQuery = value
            loadSuggestions(value)
        }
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

    private var appContext: Context? = null

    /** The active database, page size and order the shown page was loaded with; null before the first load. */
    private var loadedFor: Triple<String?, Int, OrderBy>? = null
    private var loadJob: Job? = null
    private var suggestionsJob: Job? = null

    /** Taken on the main thread before the database work, so that work runs in the order it was asked for. */
    private val databaseLock = Mutex()

    init {
        // A loaded list follows another screen's change of the active database, page size or order.
        viewModelScope.launch {
            AppConfigManager.config.collect { config -> if (loadedFor != null && loadedFor != loadKey(config)) load() }
        }
    }

    // The JVM name keeps it apart from the searchQuery property's setter.
    @JvmName("applySearchQuery")
    fun setSearchQuery(query: String) {
        searchQuery = query
    }

    fun performSearch(context: Context) {
        keep(context)
        activeSearchQuery = searchQuery.trim()
        showSuggestions = false
        currentPage = 1
        val config = AppConfigManager.config.value
        val query = activeSearchQuery
        if (query.isNotEmpty() && config.dbconfig.trackUserSearches) {
            onDatabase { ctx -> SearchHistoryRepository.addSearch(ctx, config.activeDatabaseState, query) }
        }
        load()
    }

    /** Loads the current page again; may be called from any thread. */
    fun refreshPage(context: Context) {
        keep(context)
        viewModelScope.launch { load() }
    }

    fun nextPage(context: Context) {
        keep(context)
        if (currentPage < totalPages) {
            currentPage++
            load()
        }
    }

    fun previousPage(context: Context) {
        keep(context)
        if (currentPage > 1) {
            currentPage--
            load()
        }
    }

    /** Selects filter, or goes back to no filter when filter is already the active one. */
    fun setFilter(context: Context, filter: SearchFilter) {
        keep(context)
        activeFilter = if (filter == activeFilter) SearchFilter.None else filter
        currentPage = 1
        load()
    }

    fun clearSearch() {
        typedQuery = ""
        activeSearchQuery = ""
        showSuggestions = false
        currentPage = 1
    }

    /** Loads the current search, filter and page each time the list is shown, so it shows what is stored now. */
    suspend fun loadDataIfNeeded(context: Context) {
        keep(context)
        load()
    }

    /** Back to no search, no filter and the first page, to be loaded again from the active database. */
    fun resetToDefaults() {
        loadJob?.cancel()
        suggestionsJob?.cancel()
        loadedFor = null
        typedQuery = ""
        activeSearchQuery = ""
        activeFilter = SearchFilter.None
        currentPage = 1
        totalPages = 1
        showSuggestions = false
        suggestions = emptyList()
        filteredData = emptyList()
        isLoading = false
    }

    fun deleteEntry(context: Context, entry: Entry, onResult: (Boolean) -> Unit) {
        keep(context)
        val state = AppConfigManager.config.value.activeDatabaseState
        viewModelScope.launch {
            val deleted = databaseLock.withLock {
                withContext(Dispatchers.IO) { state != null && deleteEntryFromDatabase(entry.id, context.applicationContext, state, entry.link) }
            }
            if (deleted) load()
            onResult(deleted)
        }
    }

    /** Counts the visit, and adds it to the visit history while navigation is tracked. */
    fun recordVisit(context: Context, entry: Entry) {
        keep(context)
        val config = AppConfigManager.config.value
        val state = config.activeDatabaseState
        onDatabase { ctx ->
            incrementVisitSql(state, ctx, entry.id, entry.link)
            val id = entry.id
            if (id != null && config.dbconfig.trackUserNavigation) EntryVisitHistoryRepository.addVisit(ctx, state, id)
        }
    }

    /** Adds the entry to, or removes it from, read later; uses the context of an earlier call. */
    fun updateEntryBookmarked(entry: Entry, bookmarked: Boolean) {
        val id = entry.id ?: return
        val state = AppConfigManager.config.value.activeDatabaseState
        onDatabase { ctx -> ReadLaterRepository.setReadLater(ctx, state, id, bookmarked) }
    }

    private fun loadKey(config: AppConfiguration) = Triple(config.activeDatabase, config.dbconfig.linksPerPage, config.dbconfig.orderBy)

    private fun keep(context: Context) {
        appContext = context.applicationContext
    }

    private fun onDatabase(work: suspend (Context) -> Unit) {
        val context = appContext ?: return
        viewModelScope.launch {
            databaseLock.withLock { withContext(Dispatchers.IO) { work(context) } }
        }
    }

    private fun loadSuggestions(text: String) {
        val context = appContext ?: return
        val state = AppConfigManager.config.value.activeDatabaseState
        suggestionsJob?.cancel()
        suggestionsJob = viewModelScope.launch {
            suggestions = SearchHistoryRepository.getSuggestions(context, state, text.trim())
        }
    }

    /** Loads the current page of the active search and filter, and the number of pages. */
    private fun load() {
        val context = appContext ?: return
        val config = AppConfigManager.config.value
        val state = config.activeDatabaseState
        val pageSize = config.dbconfig.linksPerPage.coerceAtLeast(1)
        val query = activeSearchQuery
        val visited = isFilterVisits
        val readLater = isFilterReadLater
        loadedFor = loadKey(config)
        loadJob?.cancel()
        isLoading = true
        loadJob = viewModelScope.launch {
            databaseLock.withLock {
                val count = EntrySqliteRepository.countFromSql(context, state, query, visited, readLater)
                totalPages = maxOf(1, (count + pageSize - 1) / pageSize)
                currentPage = currentPage.coerceAtMost(totalPages)
                filteredData = getEntriesPage(state, context, query, config.dbconfig.orderBy, (currentPage - 1) * pageSize, pageSize, visited, readLater)
            }
            isLoading = false
        }
    }
}
