package io.github.jalvitra.offlinewebsearch

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import io.github.jalvitra.offlinewebsearch.data.AppConfiguration
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository

/**
 * Deletes a source with user feedback via a Toast.
 * Must be called within a suspend context (e.g. inside a `scope.launch` block).
 */
suspend fun deleteSourceWithFeedback(
    context: Context,
    sourceId: Long,
    deleteEntries: Boolean,
    navController: NavHostController,
    configState: State<AppConfiguration>
) {
    val currentConfig = configState.value
    val currentDb = currentConfig.activeDatabaseState
    // currentDb may be null; it is passed on unchanged rather than checked here.
    val (deleted, errorMsg) = SourceRepository.deleteSource(
        context, currentDb, sourceId, deleteEntries
    )
    if (deleted) {
        Toast.makeText(context, "Source deleted", Toast.LENGTH_SHORT).show()
        // Leaves the screen only on success, so after a failed delete the user stays where the
        // error is shown.
        navController.popBackStack()
    } else {
        Toast.makeText(context, errorMsg ?: "Failed to delete source", Toast.LENGTH_LONG).show()
    }
}
