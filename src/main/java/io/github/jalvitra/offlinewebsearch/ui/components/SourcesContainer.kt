/*
 * Shows the sources as a pull-to-refresh lazy list: an optional search bar item, a read-only
 * notice, then exactly one of a loading indicator, the empty-result text or the source rows. Rows
 * report a delete by writing into a remembered state, and an effect passes that source on to
 * onDeleteRequest and then clears the state. The refresh spinner follows isLoading or
 * isRefreshingAll, and a pull calls onRefresh.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfiguration
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.ui.screens.ComposableSingletonsSourcesScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.sourceItems

/** The sources list under its search bar, with the read-only banner, loading and empty states; pulled down, it reloads. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SourcesContainer(
    isLoading: Boolean,
    sources: List<Source>,
    activeSearchQuery: String,
    isWriteable: Boolean,
    activeDatabaseState: DatabaseState?,
    config: AppConfiguration,
    isRefreshingAll: Boolean,
    listState: LazyListState,
    searchBar: (@Composable () -> Unit)?,
    onRefresh: () -> Unit,
    onNavigateToSource: (Source) -> Unit,
    onNavigateToEditSource: (Source) -> Unit,
    onDeleteRequest: (Source) -> Unit,
    modifier: Modifier = Modifier,
) {
    // sourceItems reports a delete request by setting this state.
    val sourceToDelete = remember { mutableStateOf<Source?>(null) }
    // Keyed on the state's value, the effect reruns whenever a row stores a source. Clearing the
    // value before calling onDeleteRequest puts the key back to null. A later request for the same
    // source is then again a change, so it fires again. While the value is null the effect does
    // nothing.
    LaunchedEffect(sourceToDelete.value) {
        sourceToDelete.value?.let {
            sourceToDelete.value = null
            onDeleteRequest(it)
        }
    }
    // The spinner shows during the initial load as well as during a full refresh.
    PullToRefreshBox(isRefreshing = isLoading || isRefreshingAll, onRefresh = onRefresh, modifier = modifier) {
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 88.dp)
        ) {
            searchBar?.let { item { it() } }
            // The notice needs both an active database and no write access; with no active
            // database it does not appear.
            if (activeDatabaseState != null && !isWriteable) {
                item(content = ComposableSingletonsSourcesScreen.readOnlyNotice)
            }
            when {
                // Branch order matters: while loading, an empty list shows the spinner rather than
                // the no-matching text.
                isLoading -> item(content = ComposableSingletonsSourcesScreen.loadingIndicator)
                sources.isEmpty() -> item(content = ComposableSingletonsSourcesScreen.noMatchingSourcesText)
                else -> sourceItems(sources, isWriteable, onNavigateToSource, onNavigateToEditSource, sourceToDelete)
            }
        }
    }
}
