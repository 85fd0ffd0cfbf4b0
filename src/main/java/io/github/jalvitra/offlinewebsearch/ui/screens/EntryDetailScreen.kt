package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.data.repositories.Source

@Composable
fun EntryDetailScreen(
    entry: Entry,
    onUrlClick: (String) -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onTagClick: (String) -> Unit,
    onRecordVisit: () -> Unit,
    onNavigateToEntry: (Entry) -> Unit,
    onViewEntries: (Source) -> Unit,
    onToggleReadLater: (Boolean) -> Unit,
    onNavigateBack: () -> Unit,
) {
    // SKELETON
}
