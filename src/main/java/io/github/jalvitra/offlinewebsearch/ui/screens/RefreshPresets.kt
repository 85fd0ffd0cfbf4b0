package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshPresets(
    isRefreshing: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    presetUrls: MutableState<List<String>>,
) = withContext(Dispatchers.Main) {
    // Set before the suspending load so the flag covers its whole duration.
    // The state is written on the main thread, whatever the caller's scope resumes on after the IO work.
    isRefreshing.value = true
    loadPresets(errorMessage, presetUrls)
    isRefreshing.value = false
}
