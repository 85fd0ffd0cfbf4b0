package io.github.jalvitra.offlinewebsearch

import android.content.Context

import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.AppConfiguration
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository
import io.github.jalvitra.offlinewebsearch.ui.SearchViewModel

/**
 * Checks for outdated sources in the active .db database and
 * updates them if found, then refreshes search results.
 */
suspend fun refreshOutdatedSources(context: Context, searchViewModel: SearchViewModel) {
    val config: AppConfiguration = AppConfigManager.config.value

    val currentDb = config.activeDatabaseState
    // Updates run only on a writable .db database with networking enabled; any other state returns
    // without touching sources.
    if (currentDb == null || currentDb.isReadOnly || currentDb.extension != ".db" || config.networkConfig.disabled) return

    val updatedCount = SourceRepository.updateOutdatedSources(context, currentDb)
    // Refreshing only when sources actually changed avoids reloading results needlessly.
    if (updatedCount > 0) {
        searchViewModel.refreshPage(context)
    }
}
