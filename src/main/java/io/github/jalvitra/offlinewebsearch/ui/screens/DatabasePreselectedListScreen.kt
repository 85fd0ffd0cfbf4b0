package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun DatabasePreselectedListScreen(onDownloaded: (String) -> Unit, onBack: () -> Unit) {
    // SKELETON
}

@Composable
fun PreselectedDatabasePillItem(url: String, name: String, isSaved: Boolean, isLoaded: Boolean, onClick: () -> Unit) {
    // SKELETON
}

/** Loads the preset list into presetUrls; a failure is left in errorMessage. */
suspend fun loadPresets(errorMessage: MutableState<String?>, presetUrls: MutableState<List<String>>) {
    // SKELETON
}
