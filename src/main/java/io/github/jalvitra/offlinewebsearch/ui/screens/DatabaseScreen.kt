/*
 * Shows the details page for one database: a header row of actions, an active card or a button to
 * make it active, file and status fields, per-table counts and an advanced configuration pane. An
 * effect keyed on the file name and update time loads the counts into local state. The file size
 * is read from disk each time the screen composes. Header buttons only set flags or start work,
 * and the rename and delete dialogs are drawn after the column when their flag is set and a URL is
 * present.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseConfiguration
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.DatabaseStats
import io.github.jalvitra.offlinewebsearch.data.DatabaseStatsRepository
import io.github.jalvitra.offlinewebsearch.ui.components.DatabaseAdvancedConfigPane
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

val emptyTextLambda: @Composable () -> Unit = { Text("") }

/**
 * Each icon and label lambda here is a top-level value, so every use passes the same lambda object
 * instead of building a new one each time the screen composes.
 */
val backIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.ArrowBack,
        contentDescription = "Back",
    )
}

val shareIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Share,
        contentDescription = "Export Database",
    )
}

val refreshIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Refresh,
        contentDescription = "Refresh Database",
    )
}

val editIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Edit,
        contentDescription = "Edit Display Name",
    )
}

val deleteIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Delete,
        contentDescription = "Delete Database",
    )
}

val activeDatabaseTitleLambda: @Composable () -> Unit = {
    Text(
        "Currently Active Database",
        modifier = Modifier.padding(12.dp),
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * These take a RowScope receiver because Button and TextButton lay out their content in a row.
 */
val setAsActiveButtonLambda: @Composable RowScope.() -> Unit = {
    Text("Set as Active Database")
}

val clearButtonLambda: @Composable RowScope.() -> Unit = {
    Text("Clear")
}

val cancelButtonLambda: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

/**
 * With a null url, the refresh, rename, export and delete actions are hidden, both dialogs and the
 * advanced pane are hidden too, and the URL line shows a dash.
 */
@Composable
fun DatabaseScreen(
    url: String?,
    state: DatabaseState,
    dbConfig: DatabaseConfiguration,
    isActive: Boolean,
    onBack: () -> Unit,
    onSetActive: () -> Unit,
) {
    val context = LocalContext.current
    // Coroutines and effects run on Dispatchers.Main: their toasts and UI state follow IO work, whatever the composition dispatches on.
    val scope = rememberCoroutineScope()
    // Starts as an empty DatabaseStats, whose null counts show as dashes until the effect assigns
    // the loaded value.
    var stats by remember { mutableStateOf(DatabaseStats()) }
    // Set by the header buttons and cleared by each dialog's buttons or by dismissing the dialog.
    var showRename by remember { mutableStateOf(false) }
    // Holds the rename field's text while the dialog is open; it is filled only when the edit
    // button is pressed.
    var nameInput by remember { mutableStateOf("") }
    var showDelete by remember { mutableStateOf(false) }
    // Rebuilt on each composition; the size line and the export copy both read this file.
    val file = File(context.filesDir, state.localFileName)

    // Counted again whenever the file is replaced.
    LaunchedEffect(state.localFileName, state.dateUpdated) {
        withContext(Dispatchers.Main) { stats = DatabaseStatsRepository.getStats(context, state) }
    }

    // CreateDocument lets the user pick a destination. A null uri means the picker was cancelled,
    // so no copy is made and no toast is shown.
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        if (uri != null) {
            scope.launch(Dispatchers.Main) {
                val ok = withContext(Dispatchers.IO) {
                    try {
                        // ok is true only when the output stream opens and the whole copy
                        // finishes. A null stream makes the safe call yield null, so the
                        // comparison gives false. Any exception, such as the local file being
                        // absent, is caught and also gives false.
                        context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } != null
                    } catch (e: Exception) {
                        false
                    }
                }
                // This runs after withContext returns to the Main dispatcher, so the toast is made
                // on the UI thread.
                Toast.makeText(context, if (ok) "Database exported" else "Failed to export database", Toast.LENGTH_SHORT).show()
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = backIconLambda)
            Text(state.displayName, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            if (url != null) {
                // Calls saveDatabaseWithToast for this URL inside a coroutine launched on Main.
                IconButton(onClick = { scope.launch(Dispatchers.Main) { saveDatabaseWithToast(context, url) } }, content = refreshIconLambda)
                // Pre-fills the field with the stored name, or with displayName when no name is
                // stored.
                IconButton(onClick = {
                    nameInput = state.name ?: state.displayName
                    showRename = true
                }, content = editIconLambda)
                // Offers the local file name as the suggested name for the new document.
                IconButton(onClick = { export.launch(state.localFileName) }, content = shareIconLambda)
                IconButton(onClick = { showDelete = true }, content = deleteIconLambda)
            }
        }
        // Exactly one of the two is shown: the highlighted card when this database is active,
        // otherwise the button that calls onSetActive.
        if (isActive) {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                modifier = Modifier.fillMaxWidth(),
                content = { activeDatabaseTitleLambda() }
            )
        } else {
            Button(onClick = onSetActive, content = setAsActiveButtonLambda)
        }
        Text("URL: ${url ?: "-"}")
        Text("File: ${state.localFileName}")
        Text("Status: ${state.status}")
        state.errorMessage?.let { Text("Error: $it", color = MaterialTheme.colorScheme.error) }
        Text("Created: ${state.dateCreated ?: "-"}")
        Text("Updated: ${state.dateUpdated ?: "-"}")
        // File.length() returns 0 for a missing file, and this value is read only when the screen
        // composes, not when the file changes.
        Text("Size: ${file.length()} bytes")
        // Each count falls back to a dash while it is null, which covers the time before the stats
        // effect completes.
        Text("Entries: ${stats.entryCount ?: "-"}")
        Text("Sources: ${stats.sourceCount ?: "-"}")
        Text("Search views: ${stats.searchViewCount ?: "-"}")
        Text("Configuration entries: ${stats.configurationEntryCount ?: "-"}")
        Text("Transitions: ${stats.entryTransitionHistoryCount ?: "-"}")
        Text("Visits: ${stats.entryVisitHistoryCount ?: "-"}")
        Text("Social data: ${stats.socialDataCount ?: "-"}")
        if (url != null) {
            DatabaseAdvancedConfigPane(url = url, dbConfig = dbConfig, modifier = Modifier.padding(top = 16.dp))
        }
    }

    // The url check repeats the header's condition, and the confirm action uses url as the key
    // into cfg.databases.
    if (showRename && url != null) {
        AlertDialog(
            onDismissRequest = { showRename = false },
            title = { Text("Edit Display Name") },
            text = { OutlinedTextField(value = nameInput, onValueChange = { nameInput = it }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    showRename = false
                    // A blank name falls back to the name taken from the URL.
                    AppConfigManager.updateConfig { cfg ->
                        val saved = cfg.databases[url] ?: return@updateConfig cfg
                        // The trimmed input replaces the entry stored under the same key. For
                        // example, "  Notes  " is saved as "Notes", and "   " is saved as null. If
                        // no entry exists for url, the config is returned unchanged.
                        cfg.copy(databases = cfg.databases + (url to saved.copy(name = nameInput.trim().ifBlank { null })))
                    }
                }) { Text("Save") }
            },
            dismissButton = {
                Row {
                    // Clear only empties the field and leaves the dialog open; pressing Save
                    // afterwards stores a null name.
                    TextButton(onClick = { nameInput = "" }, content = clearButtonLambda)
                    TextButton(onClick = { showRename = false }, content = cancelButtonLambda)
                }
            },
        )
    }

    // Confirming hides the dialog, calls deleteDatabase for this URL, then calls onBack, so this
    // screen is not left showing the database just removed.
    if (showDelete && url != null) {
        AlertDialog(
            onDismissRequest = { showDelete = false },
            title = { Text("Delete ${state.displayName}?") },
            confirmButton = {
                TextButton(onClick = {
                    showDelete = false
                    deleteDatabase(context, url)
                    onBack()
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { showDelete = false }, content = cancelButtonLambda) },
        )
    }
}
