/*
 * Shows a searchable entry list: a search bar with filter chips above a paged results list, with
 * all query, filter, paging and suggestion state held in SearchViewModel. The app config decides
 * whether the active database is writable and whether navigation tracking is on, and these two
 * flags shape the filter options and whether an add-entry action is passed down. A data load is
 * requested when the screen first enters composition. After that, a change of page, query or
 * filter scrolls the view model's list state back to the top. User actions are passed to the view
 * model along with the current context.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.ui.SearchFilter
import io.github.jalvitra.offlinewebsearch.ui.SearchViewModel
import io.github.jalvitra.offlinewebsearch.ui.components.EntryListSearchResultsContainer
import io.github.jalvitra.offlinewebsearch.ui.components.SearchContainer
import kotlinx.coroutines.launch

@Composable
fun EntryListScreen(
    viewModel: SearchViewModel = viewModel(),
    onNavigateToDetail: (Entry) -> Unit = {},
    onNavigateToAddEntry: (() -> Unit)? = null,
    onNavigateToVisited: (() -> Unit)? = null,
    onNavigateToReadLater: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // The list state comes from the view model instead of being remembered here, so every scroll
    // call below acts on the same state the results container is given.
    val listState = viewModel.listState
    val coroutineScope = rememberCoroutineScope()

    //  1. Observe the Config State
    val configState by AppConfigManager.config.collectAsState()
    // This is true only when an active database state exists and is not read-only; a null
    // activeDatabaseState makes the let yield null, which is not equal to true.
    val isWritable = configState.activeDatabaseState?.let{!it.isReadOnly} == true

    //  2. Load Data on First Launch
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once per entry into composition and not on recompositions;
        // whether anything is actually loaded is left to loadDataIfNeeded.
        viewModel.loadDataIfNeeded(context)
    }

    //Track State to Detect Changes
    var lastPage by remember { mutableStateOf<Int?>(null) }
    // These trackers start as null, so the first run of the effect below only records the current
    // values and does not scroll.
    var lastQuery by remember { mutableStateOf<String?>(null) }
    var lastFilter by remember { mutableStateOf<SearchFilter?>(null) }

    //Auto-Scroll Logic
    LaunchedEffect(
        viewModel.currentPage,
        viewModel.activeSearchQuery,
        viewModel.activeFilter
    ) {
        // Only scroll if this isn't the very first frame (initial load)
        if (lastPage != null && lastQuery != null && lastFilter != null) {
            // Example: if the page goes from 1 to 2 while the query and filter stay the same,
            // lastPage still holds 1, the comparison is true, the list scrolls to item 0, and then
            // lastPage becomes 2.
            if (lastPage != viewModel.currentPage ||
                lastQuery != viewModel.activeSearchQuery ||
                lastFilter != viewModel.activeFilter
            ) {
                // If anything changed, snap the list to the top immediately (0 = top)
                listState.scrollToItem(0)
            }
        }
        // Update trackers for the next frame
        lastPage = viewModel.currentPage
        lastQuery = viewModel.activeSearchQuery
        lastFilter = viewModel.activeFilter
    }

    //Use Config to Hide Visited Chip
    val isTrackingEnabled = configState.dbconfig.trackUserNavigation

    // ✨ Delegate Filter Logic to Model
    val filterOptions = remember(isTrackingEnabled, isWritable) {
        // Keyed on both flags, so the option list is rebuilt only when tracking or writability
        // changes, not on every recomposition.
        SearchFilter.entryFilterOptions(isTrackingEnabled, isWritable)
    }

    Column (modifier = Modifier
        .fillMaxSize()
        .padding(horizontal = 16.dp)){
        // --- SEARCH BAR ---
        SearchContainer(
            searchQuery = viewModel.searchQuery,
            onSearchQueryChange = {
                viewModel.searchQuery = it
                viewModel.showSuggestions = true
            },
            onClearQuery = {
                viewModel.clearSearch()
                viewModel.performSearch(context)
            },
            onSearch = {
                viewModel.performSearch(context)
            },
            isSearchEnabled = viewModel.isSearchButtonEnabled,
            filterOptions = filterOptions,
            activeFilterKey = viewModel.activeFilter.takeIf { it != SearchFilter.None }?.name, // Pass Active State
            onFilterChange = { clickedOption ->
                val newFilter = SearchFilter.fromKey(clickedOption.key)
                viewModel.setFilter(context, newFilter)
                // ✨ SCROLL TO TOP
                coroutineScope.launch {
                    // scrollToItem is a suspend function, so it must be launched in the
                    // composition-scoped coroutine scope from inside this click callback.
                    listState.scrollToItem(0)
                }
            }

        )

        // --- MAIN CONTENT ---
        val filteredData = viewModel.filteredData

        // Pass "Add Entry" only if writable and NOT in filter mode
        //removing add entry option from readlater
        val effectiveAddEntryAction = if (isWritable && !viewModel.isFilterReadLater) onNavigateToAddEntry
        else null

        // The Modifier.weight(1f) lets the results fill the height left under the search bar.
        // addEntryAction is null unless the database is writable and the read-later filter is off.
        EntryListSearchResultsContainer(
            isLoading = viewModel.isLoading,
            results = filteredData,
            query = viewModel.activeSearchQuery,
            currentPage = viewModel.currentPage,
            totalPages = viewModel.totalPages,
            onPrevPage = { viewModel.previousPage(context) },
            onNextPage = { viewModel.nextPage(context) },
            onEntryClick = onNavigateToDetail,
            listState = listState,
            showSuggestions = viewModel.showSuggestions,
            suggestions = viewModel.suggestions,
            onSuggestionClick = { selectedQuery ->
                keyboardController?.hide()
                focusManager.clearFocus()
                viewModel.searchQuery = selectedQuery
                viewModel.performSearch(context)
                coroutineScope.launch {
                    // The keyboard is hidden and focus cleared before the suggestion becomes the
                    // query and the search runs, and then the list is scrolled to the top.
                    listState.scrollToItem(0)
                }
            },
            addEntryAction = effectiveAddEntryAction,
            onRetry = { viewModel.performSearch(context) },
            modifier = Modifier.weight(1f)
        )

    }
}
