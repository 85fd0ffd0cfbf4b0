package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Private top-level vals are visible only in this file, so the same names in other screen files of
 * this package don't clash. Each val holds one lambda instance that is reused on every
 * recomposition.
 */
private val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}

private val clearIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, "Clear")
}

private val checkIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, "Check")
}

private val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "Refresh")
}

private val urlLabel: @Composable () -> Unit = { Text("URL") }

private val exampleUrlText: @Composable () -> Unit = { Text("https://example.com") }

/**
 * The RowScope receiver matches the content slot of a Material3 Button.
 */
private val clearUrlArgsButtonText: @Composable RowScope.() -> Unit = { Text("Clear Url args") }

private val normalizeButtonText: @Composable RowScope.() -> Unit = { Text("Normalize") }

@Composable
fun UrlLinkCheckerScreen(initialUrl: String, onBack: () -> Unit, onNavigateToEntry: (io.github.jalvitra.offlinewebsearch.data.repositories.Entry) -> Unit) {
    // SKELETON
}
