/*
 * Finishes a refresh-all pass: it takes a count from the caller, replaces the list with the
 * repository's fetch-time ordering, clears the refreshing flag and toasts the count.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository

/** Reloads the source list ordered by fetch time, resets the refreshing-all flag and reports the count. */
internal suspend fun performRefreshAll(
    context: Context,
    activeDbState: DatabaseState,
    fetchedCount: Int,
    sources: MutableState<List<Source>>,
    isRefreshingAll: MutableState<Boolean>,
) {
    sources.value = SourceRepository.getSourcesByFetchTime(context, activeDbState)
    isRefreshingAll.value = false
    // The "(s)" suffix avoids pluralising, so a count of 0 reads "Refreshed 0 source(s)".
    Toast.makeText(context, "Refreshed $fetchedCount source(s)", Toast.LENGTH_SHORT).show()
}
