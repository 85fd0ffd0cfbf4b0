package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.repositories.Source

@Composable
fun SourceItemRow(source: Source, isEditable: Boolean, onClick: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    // SKELETON
}
