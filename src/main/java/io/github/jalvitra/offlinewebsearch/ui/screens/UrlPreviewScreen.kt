package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The string is the icon's contentDescription, read by screen readers. Being private keeps the
 * name file-scoped.
 */
private val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}

private val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "Refresh")
}

@Composable
fun UrlPreviewScreen(url: String, onBack: () -> Unit, onNavigateToEntry: (io.github.jalvitra.offlinewebsearch.data.repositories.Entry) -> Unit) {
    // SKELETON
}
