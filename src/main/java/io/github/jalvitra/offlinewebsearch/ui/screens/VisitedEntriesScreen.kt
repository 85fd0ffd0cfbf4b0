/*
 * Lists the entries marked as visited, under a top bar with a back arrow. VisitedEntriesScreen
 * only fixes the title and the two filter flags, and hands everything else to
 * FilteredEntriesScreen. That screen watches the app config and loads all matching entries of the
 * active database in one call. It shows a spinner until the first result arrives, a message when
 * the result is empty, or a lazy list of gallery items. Changing the active database or its order
 * reloads the list.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.data.repositories.getEntriesPage
import io.github.jalvitra.offlinewebsearch.ui.components.EntryListGalleryItem

@Composable
fun VisitedEntriesScreen(onEntryClick: (Entry) -> Unit, onBack: () -> Unit) {
    // Visited entries only; the read-later filter stays off.
    FilteredEntriesScreen("Visited entries", filterByVisited = true, filterByReadLater = false, onEntryClick, onBack)
}

/** All entries of the active database that pass the filter, in the database's order, under a back bar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FilteredEntriesScreen(
    title: String,
    filterByVisited: Boolean,
    filterByReadLater: Boolean,
    onEntryClick: (Entry) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // collectAsState recomposes this screen on every config change, but only the two keys given to
    // produceState below restart the load.
    val config by AppConfigManager.config.collectAsState()
    // produceState keeps its state across key changes and relaunches only the producer. The old
    // list therefore stays on screen while a new database or order loads, and the spinner appears
    // only for the first load.
    val entries by produceState<List<Entry>?>(null, config.activeDatabaseState, config.dbconfig.orderBy) {
        // Offset 0 with Int.MAX_VALUE as the count asks for every matching entry at once, rather
        // than for one page of them.
        value = getEntriesPage(config.activeDatabaseState, context, null, config.dbconfig.orderBy, 0, Int.MAX_VALUE, filterByVisited, filterByReadLater)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Kotlin cannot smart cast the delegated entries property, so it is copied to a local
            // before the null check.
            val list = entries
            when {
                // The list is null only until the first load completes.
                list == null -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                list.isEmpty() -> Text("No entries found", modifier = Modifier.align(Alignment.Center))
                else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping an entry hands that same Entry to onEntryClick.
                    items(list) { entry -> EntryListGalleryItem(entry = entry, onClick = onEntryClick) }
                }
            }
        }
    }
}
