package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.repositories.Source

@Composable
fun SourceScreen(
    source: Source,
    onEditClick: () -> Unit,
    onToggleUpdate: (Boolean) -> Unit,
    onViewEntries: (Source) -> Unit,
    onRefreshClick: () -> Unit,
    onUpdateSource: (Source) -> Unit,
    onNavigateBack: () -> Unit,
) {
    // SKELETON
}
