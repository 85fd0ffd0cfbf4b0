package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.repositories.Source

@Composable
fun SourceUrlEditPreviewScreen(onSourceAdded: (Source) -> Unit, onCancel: () -> Unit) {
    // SKELETON
}
