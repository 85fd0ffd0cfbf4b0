package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.repositories.AppLogging

@Composable
fun AppLoggingScreen(onNavigateBack: () -> Unit) {
    // SKELETON
}

@Composable
fun LogEntryCard(logEntry: AppLogging, onLogClick: () -> Unit) {
    // SKELETON
}
