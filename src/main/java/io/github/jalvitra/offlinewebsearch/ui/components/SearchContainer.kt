package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.jalvitra.offlinewebsearch.ui.FilterOption

/**
 * The search field with its filter chips. Home passes onClearQuery, filterOptions and
 * onFilterChange; the sources list passes onClearSearch, availableFilters and onFilterRemove.
 */
@Composable
fun SearchContainer(
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    isSearchEnabled: Boolean,
    activeFilterKey: String?,
    modifier: Modifier = Modifier,
    onClearQuery: (() -> Unit)? = null,
    onClearSearch: (() -> Unit)? = null,
    filterOptions: List<FilterOption> = emptyList(),
    availableFilters: List<FilterOption> = emptyList(),
    onFilterChange: ((FilterOption) -> Unit)? = null,
    onFilterRemove: ((FilterOption) -> Unit)? = null,
) {
    // SKELETON
}
