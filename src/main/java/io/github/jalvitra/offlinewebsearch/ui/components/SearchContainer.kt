/*
 * Stateless search bar: the caller owns the query text and receives every edit, search, clear and
 * chip click. Two callers use different parameter names for the same roles, so each role is merged
 * first: the clear callback, the chip callback and the chip list each take the first one given.
 * The search button and the keyboard's search action are both gated by isSearchEnabled. Chips only
 * report clicks; selection and toggling are decided by the caller.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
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
    // When both are given, onClearQuery wins.
    val onClear = onClearQuery ?: onClearSearch
    val onFilterClick = onFilterChange ?: onFilterRemove
    // filterOptions is used unless it is empty, and then availableFilters is used. Home's list
    // from entryFilterOptions holds one or two chips, depending on tracking.
    val options = filterOptions.ifEmpty { availableFilters }
    Column(modifier = modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Search") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { if (isSearchEnabled) onSearch() }),
            trailingIcon = {
                Row {
                    // The clear button appears only when there is text and a clear callback to
                    // call.
                    if (searchQuery.isNotEmpty() && onClear != null) {
                        IconButton(onClick = onClear) { Icon(Icons.Filled.Clear, contentDescription = "Clear") }
                    }
                    // The same flag gates the keyboard's search action above. SearchViewModel
                    // reports it as false while a page is loading, so no second search starts
                    // mid-load.
                    IconButton(onClick = onSearch, enabled = isSearchEnabled) {
                        Icon(Icons.Filled.Search, contentDescription = "Search")
                    }
                }
            }
        )
        // With no options the chip row is left out entirely.
        if (options.isNotEmpty()) {
            // The row scrolls sideways, so every chip stays on one line however many there are.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A chip is selected when its key equals activeFilterKey; a null key selects none.
                // Clicking the selected chip calls the same callback, and
                // SearchViewModel.setFilter then turns that filter off.
                options.forEach { option ->
                    FilterChip(
                        selected = option.key == activeFilterKey,
                        onClick = { onFilterClick?.invoke(option) },
                        label = { Text(option.label) }
                    )
                }
            }
        }
    }
}
