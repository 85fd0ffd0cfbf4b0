package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.DatabaseState

@Composable
fun DatabasesScreen(onDatabaseClick: (String?, DatabaseState) -> Unit, onActiveDbChange: (String?) -> Unit = {}) {
    // SKELETON
}
