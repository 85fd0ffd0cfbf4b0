/*
 * Renders one row of a lazy list of database URLs as a pill. The row is flagged as saved when the
 * configuration's database map holds its URL, and as loaded when the URL is the active database.
 * Clicking it passes the URL to the selection callback.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import io.github.jalvitra.offlinewebsearch.data.AppConfiguration
import io.github.jalvitra.offlinewebsearch.data.DatabaseState

class DatabaseItemContent(private val items: List<String>, private val onDatabaseSelected: (String) -> Unit, private val config: State<AppConfiguration>) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val dbUrl = items[index]
        // Keyed on the URL, so the parsed state is rebuilt only when the row shows a different
        // database, not on every recomposition.
        val state = remember(dbUrl) { DatabaseState.fromUrl(dbUrl) }
        // Reading config.value here makes the row recompose whenever the configuration state
        // changes.
        val isSaved = config.value.databases.containsKey(dbUrl)
        val isLoaded = config.value.activeDatabase == dbUrl
        PreselectedDatabasePillItem(
            url = dbUrl,
            name = state.displayName,
            isSaved = isSaved,
            isLoaded = isLoaded,
            onClick = {
                onDatabaseSelected(
                    dbUrl
                )
            }
        )
    }

}
