/*
 * Looks up the active database's entry for a URL and shows a page preview with a button to open
 * that entry. entryWithLink collects the app config, so a change of active database reruns the
 * lookup; the link checker screen uses it too. The preview screen wraps its pane in key(attempt),
 * so refresh rebuilds the pane from scratch. A clicked feed entry is resolved against the database
 * on the screen's coroutine scope before navigation.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.data.repositories.EntrySqliteRepository
import io.github.jalvitra.offlinewebsearch.ui.components.UrlPreviewPane
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}

private val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "Refresh")
}

/** The entry of the active database whose link is url, or null; looked up again when the database changes. */
@Composable
internal fun entryWithLink(url: String): Entry? {
    val context = LocalContext.current
    val config by AppConfigManager.config.collectAsState()
    // produceState keeps the last entry while a new lookup runs, and a blank url yields null
    // without touching the repository.
    val entry by produceState<Entry?>(null, url, config.activeDatabaseState) {
        value = if (url.isBlank()) null else EntrySqliteRepository.getEntryByLink(context, config.activeDatabaseState, url)
    }
    return entry
}

/**
 * The page data of url; when the active database holds an entry with that link, it can be opened.
 * A feed's entry opens as the database's entry with its link, or else as parsed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UrlPreviewScreen(url: String, onBack: () -> Unit, onNavigateToEntry: (Entry) -> Unit) {
    // Keyed on url, so opening another URL starts the counter at 0 again.
    var attempt by remember(url) { mutableIntStateOf(0) }
    val entry = entryWithLink(url)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(url, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                actions = { IconButton(onClick = { attempt++ }, content = refreshIcon) },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            entry?.let {
                Button(onClick = { onNavigateToEntry(it) }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    Text("Open entry")
                }
            }
            // Changing attempt makes key drop the old pane and compose a new one, discarding any
            // state it held, which is how refresh reloads the page.
            key(attempt) {
                // weight(1f) gives the pane the height left below the optional entry button.
                UrlPreviewPane(url = url, modifier = Modifier.weight(1f), onEntryClick = { feedEntry ->
                    scope.launch(Dispatchers.Main) {
                        // The active database is read from the config at click time, not from
                        // collected state.
                        val state = AppConfigManager.config.value.activeDatabaseState
                        // A feed entry with no link, or whose link has no match in the database,
                        // is passed on as parsed.
                        onNavigateToEntry(feedEntry.link?.let { EntrySqliteRepository.getEntryByLink(context, state, it) } ?: feedEntry)
                    }
                })
            }
        }
    }
}
