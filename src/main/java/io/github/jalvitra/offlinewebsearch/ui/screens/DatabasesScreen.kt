/*
 * Manages the saved databases. It lists each entry of config.databases with use, edit, update,
 * properties and delete actions. It offers four ways to add one: by URL, from the preselected
 * list, from a local file, or as a new database. showAddDialogMode picks which dialog is shown,
 * and openDialog resets the shared inputs before setting it. The save helpers receive the shared
 * input, editing, progress, error and mode states. Deleting asks for confirmation, then calls
 * deleteDatabase and, if the active database was removed, onActiveDbChange(null).
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.DatabaseStatus
import io.github.jalvitra.offlinewebsearch.ui.components.createDatabaseFromAsset
import io.github.jalvitra.offlinewebsearch.ui.components.saveDatabaseFromUrl
import io.github.jalvitra.offlinewebsearch.ui.components.saveLocalDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The add dialog shown: by URL (also editing one), from the preselected list, or a new database. */
private const val MODE_URL = "url"
/**
 * Its dialog loads the preset list each time it opens, and a tapped preset is saved like a typed
 * URL.
 */
private const val MODE_PRESELECTED = "preselected"
/**
 * Shares the URL dialog, with the field labelled Name and the confirm button calling
 * createDatabaseFromAsset.
 */
private const val MODE_CREATE = "create"

/**
 * onDatabaseClick gets a row's URL and state for its properties. onActiveDbChange gets the URL to
 * make active, or null once the active database is deleted.
 */
@Composable
fun DatabasesScreen(onDatabaseClick: (String?, DatabaseState) -> Unit, onActiveDbChange: (String?) -> Unit = {}) {
    val context = LocalContext.current
    // Coroutines and effects run on Dispatchers.Main: their toasts and UI state follow IO work, whatever the composition dispatches on.
    val scope = rememberCoroutineScope()
    val configState = AppConfigManager.config.collectAsState()
    // A snapshot for this composition; configState itself is what DatabaseItemContent receives.
    val config = configState.value
    // Null means no add dialog is shown.
    val showAddDialogMode = remember { mutableStateOf<String?>(null) }
    val urlInput = remember { mutableStateOf("") }
    // Non-null means the URL dialog edits that database, and the confirm button shows the save
    // label instead of add.
    val editingUrl = remember { mutableStateOf<String?>(null) }
    // While true, the confirm and cancel buttons are disabled and outside dismissal is ignored.
    val isVerifying = remember { mutableStateOf(false) }
    val verificationError = remember { mutableStateOf<String?>(null) }
    // Non-null shows the delete confirmation for that URL.
    val toDelete = remember { mutableStateOf<String?>(null) }

    // Sets the input, editing target and error before the mode, so a dialog does not open with the
    // previous input or error.
    fun openDialog(mode: String, url: String = "", editing: String? = null) {
        urlInput.value = url
        editingUrl.value = editing
        verificationError.value = null
        showAddDialogMode.value = mode
    }

    // The picked file is saved under its own name.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            // The name falls back to the whole URI string when the URI has no last path segment.
            // Failures go to verificationError, which the helper receives.
            scope.launch(Dispatchers.Main) { saveLocalDatabase(uri.lastPathSegment ?: uri.toString(), uri, context, verificationError) }
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(8.dp)) {
        Text("Databases", style = MaterialTheme.typography.titleLarge)
        Row {
            OutlinedButton(onClick = { openDialog(MODE_URL) }, content = addByUrlLabel)
            OutlinedButton(onClick = { openDialog(MODE_PRESELECTED) }, content = fromPreselectedListLabel)
        }
        Row {
            OutlinedButton(onClick = { pickFile.launch(arrayOf("*/*")) }, content = addLocalFileLabel)
            OutlinedButton(onClick = { openDialog(MODE_CREATE) }) { Text("Create new") }
        }
        // Errors of the local file flow, which has no dialog.
        if (showAddDialogMode.value == null) {
            // Hidden while a dialog is open, since each dialog shows verificationError itself.
            verificationError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // Keyed by URL, so rows keep their identity as the map changes; the entries are copied
            // into a list for items.
            items(config.databases.entries.toList(), key = { it.key }) { (url, state) ->
                DatabaseRow(
                    state = state,
                    isActive = config.activeDatabase == url,
                    onUse = { onActiveDbChange(url) },
                    onEdit = { openDialog(MODE_URL, url, url) },
                    onUpdate = { scope.launch(Dispatchers.Main) { saveDatabaseWithToast(context, url) } },
                    onProperties = { onDatabaseClick(url, state) },
                    onDelete = { toDelete.value = url },
                )
            }
        }
    }

    // A null mode, or any other value, shows no add dialog.
    when (showAddDialogMode.value) {
        MODE_URL, MODE_CREATE -> AlertDialog(
            onDismissRequest = { if (!isVerifying.value) showAddDialogMode.value = null },
            text = {
                Column {
                    // The same field holds a URL or, in create mode, the new database's name.
                    OutlinedTextField(
                        value = urlInput.value,
                        onValueChange = { urlInput.value = it },
                        label = { if (showAddDialogMode.value == MODE_URL) webUrlLabel() else Text("Name") },
                        singleLine = true,
                    )
                    if (isVerifying.value) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    verificationError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !isVerifying.value,
                    onClick = {
                        scope.launch(Dispatchers.Main) {
                            // The mode is read when the coroutine runs, right after the click, and
                            // chooses between URL save and creation.
                            if (showAddDialogMode.value == MODE_URL) {
                                saveDatabaseFromUrl(urlInput, editingUrl, isVerifying, verificationError, context, showAddDialogMode)
                            } else {
                                createDatabaseFromAsset(isVerifying, verificationError, context, urlInput, showAddDialogMode)
                            }
                        }
                    },
                    content = if (editingUrl.value != null) saveDatabaseLabel else addDatabaseLabel
                )
            },
            dismissButton = {
                TextButton(onClick = { showAddDialogMode.value = null }, enabled = !isVerifying.value, content = addDialogCancelLabel)
            },
        )
        MODE_PRESELECTED -> {
            // These states are remembered inside this branch, so they are dropped when the dialog
            // closes. A reopened dialog starts empty and loads again.
            val presetUrls = remember { mutableStateOf<List<String>>(emptyList()) }
            val errorMessage = remember { mutableStateOf<String?>(null) }
            val isLoading = remember { mutableStateOf(false) }
            // Runs once each time the preselected dialog appears.
            LaunchedEffect(Unit) { reloadPresets(isLoading, errorMessage, presetUrls) }
            // A tap downloads the preset like a typed URL.
            val onSelected: (String) -> Unit = { url ->
                urlInput.value = url
                scope.launch(Dispatchers.Main) { saveDatabaseFromUrl(urlInput, editingUrl, isVerifying, verificationError, context, showAddDialogMode) }
            }
            // The dialog has no confirm button: the choice is made by tapping a row.
            AlertDialog(
                onDismissRequest = { if (!isVerifying.value) showAddDialogMode.value = null },
                title = preselectedDatabasesTitle,
                text = {
                    Column {
                        // Progress covers both loading the list and verifying a tapped preset; the
                        // error line below prefers the verification error over the load error.
                        if (isLoading.value || isVerifying.value) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        (verificationError.value ?: errorMessage.value)?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        // One read serves the count and the rows: the list can measure before this slot recomposes.
                        val urls = presetUrls.value
                        val itemContent = DatabaseItemContent(urls, onSelected, configState)
                        // The height cap keeps a long preset list scrolling inside the dialog.
                        LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                            items(urls.size) { index -> itemContent(this, index) }
                        }
                    }
                },
                confirmButton = {},
                dismissButton = {
                    TextButton(onClick = { showAddDialogMode.value = null }, enabled = !isVerifying.value, content = addDialogCancelLabel)
                },
            )
        }
    }

    // The title falls back to the URL when the database has no entry. wasActive comes from this
    // composition's snapshot, taken before deleteDatabase clears the active selection.
    toDelete.value?.let { url ->
        AlertDialog(
            onDismissRequest = { toDelete.value = null },
            title = { Text("Delete ${config.databases[url]?.displayName ?: url}?") },
            confirmButton = {
                TextButton(onClick = {
                    toDelete.value = null
                    val wasActive = config.activeDatabase == url
                    deleteDatabase(context, url)
                    if (wasActive) onActiveDbChange(null)
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { toDelete.value = null }, content = deleteDialogCancelLabel) },
        )
    }
}

/** One saved database: name, URL, status with progress and error, and its actions. */
@Composable
private fun DatabaseRow(
    state: DatabaseState,
    isActive: Boolean,
    onUse: () -> Unit,
    onEdit: () -> Unit,
    onUpdate: () -> Unit,
    onProperties: () -> Unit,
    onDelete: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(8.dp)) {
            Text(state.displayName, style = MaterialTheme.typography.titleMedium)
            Text(state.url, style = MaterialTheme.typography.bodySmall)
            // The status text gets " (active)" appended for the active row.
            Text(if (isActive) "${state.status} (active)" else state.status.toString())
            // The progress bar appears only while downloading or unpacking.
            if (state.status == DatabaseStatus.DOWNLOADING || state.status == DatabaseStatus.UNPACKING) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row {
                // Use is enabled only for a READY database that is not already active.
                TextButton(onClick = onUse, enabled = !isActive && state.status == DatabaseStatus.READY, content = useDatabaseLabel)
                IconButton(onClick = onEdit, content = editDatabaseIcon)
                IconButton(onClick = onUpdate, content = updateDatabaseIcon)
                IconButton(onClick = onProperties, content = databasePropertiesIcon)
                IconButton(onClick = onDelete, content = deleteDatabaseIcon)
            }
        }
    }
}

/** Removes a database's files and its entry, settings and active selection. */
internal fun deleteDatabase(context: Context, url: String) {
    // Files are removed first, using the local file name from the current config. An unknown URL
    // skips this step, and the config is still updated.
    AppConfigManager.config.value.databases[url]?.let { AppConfigManager.removeDatabaseFiles(context, it.localFileName) }
    // Drops the URL from databases and dbConfigs, and clears activeDatabase only when it pointed
    // at this URL. For example, deleting b.db while a.db is active keeps a.db active.
    AppConfigManager.updateConfig {
        it.copy(
            databases = it.databases - url,
            dbConfigs = it.dbConfigs - url,
            activeDatabase = it.activeDatabase.takeIf { active -> active != url },
        )
    }
}
