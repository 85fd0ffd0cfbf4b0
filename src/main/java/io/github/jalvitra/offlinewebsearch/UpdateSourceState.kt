/*
 * Toggles whether one source is enabled. It reads the source from the active database on the IO
 * dispatcher, writes every field back unchanged except enabled, then shows a toast on the main
 * thread. The IO block yields a success flag and an optional message; a failure without a message
 * shows a generic text.
 */
package io.github.jalvitra.offlinewebsearch

import android.content.Context
import android.widget.Toast
import androidx.navigation.NavHostController
import io.github.jalvitra.offlinewebsearch.data.AppConfiguration
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.updateSourceProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Enables or disables a source's updates, with a message of the outcome. */
suspend fun updateSourceState(context: Context, sourceId: Long, enabled: Boolean, navController: NavHostController, config: AppConfiguration) {
    // Null when no database is active; the lookup receives it as is.
    val state = config.activeDatabaseState
    val (saved, error) = withContext(Dispatchers.IO) {
        val source = SourceRepository.getSourceById(context, state, sourceId)
            ?: return@withContext false to "Source not found"
        // Every other column is copied from the stored row, so only the enabled flag changes.
        updateSourceProperties(state, context, sourceId, source.url, source.title, enabled, source.maxAgeDays, source.auto_tag, source.language)
    }
    withContext(Dispatchers.Main) {
        if (saved) {
            Toast.makeText(context, if (enabled) "Source enabled" else "Source disabled", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, error ?: "Failed to update source", Toast.LENGTH_LONG).show()
        }
    }
}
