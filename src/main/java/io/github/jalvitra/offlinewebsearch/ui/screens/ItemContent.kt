/*
 * Renders the log at a list index as a LogEntryCard. Clicking the card writes that log into the
 * shared selectedLog state, so any reader of that state sees the tapped entry.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.github.jalvitra.offlinewebsearch.data.repositories.AppLogging

class ItemContent(private val items: List<AppLogging>,
                  private val selectedLog: MutableState<AppLogging?>) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must fall within items, or this lookup throws.
        val log = items[index]
        LogEntryCard(
            logEntry = log,
            // Click handler is recreated only when the log entry changes
            onLogClick = remember(log) { { selectedLog.value = log } }
        )
    }
}
