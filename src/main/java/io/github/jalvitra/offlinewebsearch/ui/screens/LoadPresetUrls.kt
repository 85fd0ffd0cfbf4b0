package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.MutableState

import io.github.jalvitra.offlinewebsearch.webtoolkit.NetworkUtils

suspend fun loadPresetUrls(presetUrls: MutableState<List<String>>) {
    // A set system property overrides the built-in address.
    val response =
        NetworkUtils.executeRequest(System.getProperty("offlinewebsearch.presetsUrl") ?: "https://presets.example/data/databases.txt")
    val content = if (response.isValid) response.text else null
    // An invalid or blank response leaves presetUrls unchanged instead of emptying it.
    if (!content.isNullOrBlank()) {
        val parsed = content
            .lines()
            .map { it.trim() }
            .filter { it.startsWith("http://") || it.startsWith("https://") }
        presetUrls.value = parsed
    }
}
