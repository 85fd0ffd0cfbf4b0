/*
 * Runs a source deletion through SourceRepository and shows the result: on success a short toast
 * and a freshly loaded source list, otherwise a long toast with the repository's message.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository

/** Deletes a source (and optionally its entries), then reloads the source list. */
internal suspend fun deleteSourceFromScreen(
    context: Context,
    activeDbState: DatabaseState,
    target: Source,
    shouldDeleteEntries: Boolean,
    sources: MutableState<List<Source>>,
) {
    // The result destructures into a success flag and an optional error message, read only when
    // the flag is false.
    val (success, error) = SourceRepository.deleteSource(
        context,
        activeDbState,
        target.id,
        shouldDeleteEntries,
    )
    if (success) {
        Toast.makeText(context, "Source deleted", Toast.LENGTH_SHORT).show()
        // The list is replaced only after a successful delete, so on failure the screen keeps its
        // current entries.
        sources.value = SourceRepository.getAllSources(context, activeDbState)
    } else {
        // A null error falls back to a generic message.
        Toast.makeText(context, error ?: "Failed to delete source", Toast.LENGTH_LONG).show()
    }
}
