package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.jalvitra.offlinewebsearch.data.AppConfiguration
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Source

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
    // SKELETON
}
