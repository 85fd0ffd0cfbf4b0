package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reloadPresets(
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    presetUrls: MutableState<List<String>>,
) = withContext(Dispatchers.Main) {
    // Same sequence as refreshPresets, but drives a separate loading flag.
    // The state is written on the main thread, whatever the caller's scope resumes on after the IO work.
    isLoading.value = true
    loadPresets(errorMessage, presetUrls)
    isLoading.value = false
}
