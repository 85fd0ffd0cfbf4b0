package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.MutableState

suspend fun refreshPresets(
    isRefreshing: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    presetUrls: MutableState<List<String>>,
) {
    // Set before the suspending load so the flag covers its whole duration.
    isRefreshing.value = true
    loadPresets(errorMessage, presetUrls)
    isRefreshing.value = false
}
