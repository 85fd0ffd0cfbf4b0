/*
 * Stateless Home results pane: every value comes in from the caller, such as SearchViewModel's
 * fields, and every action goes back through a callback. A weighted Box takes the height above the
 * pager and shows exactly one of four states, picked in order. The add button is drawn over that
 * state in the same Box. The pager row sits below it and appears only while entries are listed.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

/**
 * The Home results: the suggestions while they are shown, otherwise the entries of the page with
 * a pager, the loading and empty states, and the add-entry button when addEntryAction is given.
 */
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
    // Suggestions take over only when there are some; if the list is empty while showSuggestions
    // is true, the entries are shown instead.
    val showingSuggestions = showSuggestions && suggestions.isNotEmpty()
    Column(modifier = modifier.fillMaxWidth()) {
        // weight(1f) gives this box all the height the pager row leaves, so the pager stays pinned
        // at the bottom.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // The order matters: suggestions first, then the spinner, then the empty state, then
            // the list. With 20 old results and isLoading true, the spinner is skipped and the
            // list stays visible under the linear bar.
            when {
                showingSuggestions -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(suggestions) { suggestion ->
                        ListItem(
                            headlineContent = { Text(suggestion) },
                            leadingContent = { Icon(Icons.Filled.History, contentDescription = null) },
                            modifier = Modifier.clickable { onSuggestionClick(suggestion) }
                        )
                    }
                }
                // The full-screen spinner is used only when there is nothing to keep showing.
                isLoading && results.isEmpty() -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                results.isEmpty() -> Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The active query is quoted in the message when there is one; Retry hands
                    // control back to the caller through onRetry.
                    Text(if (query.isEmpty()) "No entries found" else "No entries found for \"$query\"")
                    TextButton(onClick = onRetry) { Text("Retry") }
                }
                else -> Column(modifier = Modifier.fillMaxSize()) {
                    if (isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    // The list state is owned by the caller, so the scroll position outlives
                    // recomposition of this pane.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        items(results) { entry ->
                            EntryListGalleryItem(entry = entry, onClick = onEntryClick)
                        }
                    }
                }
            }
            // Drawn after the when inside the same Box, so the button lies on top of whichever
            // state is shown, 16 dp from the bottom-right corner.
            if (addEntryAction != null) {
                FloatingActionButton(
                    onClick = addEntryAction,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)
                ) {
                    Icon(Icons.Filled.Add, contentDescription = "Add entry")
                }
            }
        }
        // No pager while suggestions are shown or when the page is empty, so an empty result shows
        // only the empty message.
        if (!showingSuggestions && results.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The arrows are disabled at the ends; with page 1 of 1 both are off.
                // SearchViewModel's nextPage and previousPage check the same bounds.
                IconButton(onClick = onPrevPage, enabled = currentPage > 1) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous page")
                }
                Text("Page $currentPage of $totalPages")
                IconButton(onClick = onNextPage, enabled = currentPage < totalPages) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next page")
                }
            }
        }
    }
}
