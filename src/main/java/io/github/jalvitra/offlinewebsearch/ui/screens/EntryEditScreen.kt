package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

@Composable
fun EntryEditScreen(entry: Entry, onSave: (Entry) -> Unit, onBack: () -> Unit) {
    // SKELETON
}
