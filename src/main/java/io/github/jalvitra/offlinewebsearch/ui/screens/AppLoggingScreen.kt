/*
 * Shows the log entries of the active database and lets the user inspect or clear them. An effect
 * keyed on the active database state reloads the list on the IO dispatcher. Tapping a row stores
 * it in selectedLog, which opens a details dialog. The bin sets confirmClear, whose dialog runs
 * clearAppLogs on IO. Both dialogs appear and disappear only through these remembered states.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.AppLogging
import io.github.jalvitra.offlinewebsearch.data.repositories.AppLoggingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The log rows of the active database; a row opens its details, the bin clears the log. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppLoggingScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept as a State rather than unwrapped, because clearAppLogs receives the State itself.
    val config = AppConfigManager.config.collectAsState()
    val logs = remember { mutableStateOf<List<AppLogging>>(emptyList()) }
    val selectedLog = remember { mutableStateOf<AppLogging?>(null) }
    var confirmClear by remember { mutableStateOf(false) }

    val state = config.value.activeDatabaseState
    // Switching the active database reloads the list, and each load replaces it whole. The read
    // runs on IO, while the assignment happens back in the effect's context.
    LaunchedEffect(state) {
        logs.value = withContext(Dispatchers.IO) { AppLoggingRepository.getLogs(context, state) }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("App log") },
            navigationIcon = {
                IconButton(onClick = onNavigateBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            },
            actions = {
                IconButton(onClick = { confirmClear = true }) {
                    Icon(Icons.Default.Delete, contentDescription = "Clear log")
                }
            }
        )
    }) { padding ->
        val items = logs.value
        // Also shown before the first load completes, since logs start empty.
        if (items.isEmpty()) {
            Text("No log entries", modifier = Modifier.padding(padding).padding(16.dp))
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                items(
                    items.size,
                    key = ItemKeyAt({ it.id ?: it.hashCode() }, items),
                    contentType = ContentTypeAt({ null }, items)
                ) {
                    // ItemContent receives the list and selectedLog and is invoked with this item
                    // scope and the row index.
                    ItemContent(items, selectedLog)(this, it)
                }
            }
        }
    }

    // Dismissing or pressing Close sets selectedLog back to null, which removes the dialog; the
    // column scrolls so long details still fit.
    selectedLog.value?.let { log ->
        AlertDialog(
            onDismissRequest = { selectedLog.value = null },
            confirmButton = { TextButton(onClick = { selectedLog.value = null }) { Text("Close") } },
            title = { Text(log.date ?: "") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    Text(log.message)
                    // Details appear only when present, 8 dp below the message.
                    log.details?.let { Text(it, modifier = Modifier.padding(top = 8.dp)) }
                }
            }
        )
    }

    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear = false
                    scope.launch {
                        // The dialog is closed before the clear starts. A failure is printed to
                        // the stack trace, and nothing else is shown or changed here.
                        try {
                            withContext(Dispatchers.IO) { clearAppLogs(context, config, logs) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }) { Text("Clear") }
            },
            dismissButton = { TextButton(onClick = { confirmClear = false }) { Text("Cancel") } },
            title = { Text("Clear log") },
            text = { Text("Remove all log entries?") }
        )
    }
}

/** One log row: its date and message. */
@Composable
fun LogEntryCard(logEntry: AppLogging, onLogClick: () -> Unit) {
    // The whole card is the click target. The message is cut to two lines with an ellipsis, and a
    // null date shows as empty text.
    Card(onClick = onLogClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(logEntry.date ?: "", style = MaterialTheme.typography.labelSmall)
            Text(logEntry.message, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
