package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable

@Composable
fun AboutScreen(onNavigateBack: () -> Unit) {
    // SKELETON
}
