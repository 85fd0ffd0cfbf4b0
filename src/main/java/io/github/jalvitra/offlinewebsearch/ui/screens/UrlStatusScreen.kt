package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private val linkPreviewTitle: @Composable () -> Unit = { Text("Link Preview") }

/**
 * Being private and top-level, this val can share its name with the ones in the sibling screen
 * files without a redeclaration error.
 */
private val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}

private val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "Refresh")
}

/**
 * The RowScope receiver fits a Button content slot.
 */
private val showPageDataButtonText: @Composable RowScope.() -> Unit = { Text("Show page data") }

@Composable
fun UrlStatusScreen(url: String, onPreviewClick: () -> Unit, onBack: () -> Unit) {
    // SKELETON
}
