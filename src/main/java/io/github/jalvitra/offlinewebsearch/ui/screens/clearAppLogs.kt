/*
 * Clears the stored logs for the configured active database, then empties the in-memory log list
 * so the screen shows no entries.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.github.jalvitra.offlinewebsearch.data.AppConfiguration
import io.github.jalvitra.offlinewebsearch.data.repositories.AppLogging
import io.github.jalvitra.offlinewebsearch.data.repositories.AppLoggingRepository

suspend fun clearAppLogs(context: Context, config: State<AppConfiguration>, logs: MutableState<List<AppLogging>>) {
    AppLoggingRepository.clear(context, config.value.activeDatabaseState)
    // This runs only after clear returns, so if clear throws, the in-memory list stays unchanged.
    logs.value = emptyList()
}
