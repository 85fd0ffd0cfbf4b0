package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.repositories.Source

@Composable
fun SourceEditScreen(source: Source, onSave: (Source) -> Unit, onBack: () -> Unit) {
    // SKELETON
}
