package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

@Composable
fun EntryListSearchResultsContainer(
    isLoading: Boolean,
    results: List<Entry>,
    query: String,
    currentPage: Int,
    totalPages: Int,
    onPrevPage: () -> Unit,
    onNextPage: () -> Unit,
    onEntryClick: (Entry) -> Unit,
    listState: LazyListState,
    showSuggestions: Boolean,
    suggestions: List<String>,
    onSuggestionClick: (String) -> Unit,
    addEntryAction: (() -> Unit)?,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // SKELETON
}
