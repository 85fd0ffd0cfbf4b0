package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.MutableState

suspend fun reloadPresets(
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    presetUrls: MutableState<List<String>>,
) {
    // Same sequence as refreshPresets, but drives a separate loading flag.
    isLoading.value = true
    loadPresets(errorMessage, presetUrls)
    isLoading.value = false
}
