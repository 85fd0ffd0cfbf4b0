/*
 * Fills the source list from the repository while raising isLoading, so a screen can show an
 * indicator during the fetch.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository

/** Loads all sources into the given state, managing the loading indicator. */
internal suspend fun loadSources(
    context: Context,
    activeDbState: DatabaseState,
    isLoading: MutableState<Boolean>,
    sources: MutableState<List<Source>>,
) {
    // Set before the suspending call so the indicator covers the whole fetch, then cleared once
    // the list is assigned.
    isLoading.value = true
    sources.value = SourceRepository.getAllSources(context, activeDbState)
    isLoading.value = false
}
