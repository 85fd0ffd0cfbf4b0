/*
 * Shows one source with its actions: refresh, share, edit, delete, the enabled switch and the
 * entry age. It reads the active database state from AppConfigManager's config flow and derives
 * isWritable, which gates every editing control; refresh also requires the network not to be
 * disabled. The screen only draws the source it is given. After each successful change,
 * onUpdateSource receives a new Source so the caller can supply it. The age dialog and the delete
 * dialog are driven by local state and drawn after the Scaffold.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.updateSourceProperties
import io.github.jalvitra.offlinewebsearch.deleteSourceWithFeedback
import io.github.jalvitra.offlinewebsearch.ui.components.RemoteImage
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A source's details and actions; the editing ones only on a writable database. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SourceScreen(
    source: Source,
    onEditClick: () -> Unit,
    onToggleUpdate: (Boolean) -> Unit,
    onViewEntries: (Source) -> Unit,
    onRefreshClick: () -> Unit,
    onUpdateSource: (Source) -> Unit,
    onNavigateBack: () -> Unit,
) {
    val context = LocalContext.current
    // Coroutines run on Dispatchers.Main: their toasts and navigation follow IO work, whatever dispatcher the scope has.
    val scope = rememberCoroutineScope()
    // Collected as State, so a change to the database or network config recomposes the screen.
    // configState itself is also handed to deleteSourceWithFeedback.
    val configState = AppConfigManager.config.collectAsState()
    val state = configState.value.activeDatabaseState
    // A null database state counts as not writable. Unlike saveSource, isSQLite is not checked
    // here.
    val isWritable = state != null && !state.isReadOnly
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Tracks the "Also delete entries" box. It is reset whenever the delete dialog closes, so the
    // dialog always opens unticked.
    var deleteEntries by remember { mutableStateOf(false) }
    // Null hides the age dialog. A string shows it and holds the field's text, seeded with the
    // current maxAgeDays.
    var ageText by remember { mutableStateOf<String?>(null) }
    // Disables the refresh button while a refresh runs, so a second one cannot start before the
    // first ends.
    var isRefreshing by remember { mutableStateOf(false) }
    // deleteSourceWithFeedback leaves the screen through a controller's popBackStack; here that is onNavigateBack.
    val backNavigator = remember(context) {
        // A NavHostController built on context that overrides only popBackStack. remember(context)
        // keeps the same instance across recompositions.
        object : NavHostController(context) {
            override fun popBackStack(): Boolean {
                onNavigateBack()
                return true
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = sourceDetailTitle,
                navigationIcon = { IconButton(onClick = onNavigateBack, content = sourceBackIcon) },
                actions = {
                    if (isWritable && !configState.value.networkConfig.disabled) {
                        IconButton(enabled = !isRefreshing, onClick = {
                            isRefreshing = true
                            scope.launch(Dispatchers.Main) {
                                // The success flag is ignored, so the message is toasted either
                                // way.
                                val (_, message) = withContext(Dispatchers.IO) {
                                    SourceRepository.updateSourceMetaAndEntries(context, state, Url(source.url), source)
                                }
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                isRefreshing = false
                                // The source is re-read by id so onUpdateSource gets its stored
                                // values. A null id or a missing row skips onUpdateSource, but
                                // onRefreshClick still runs.
                                source.id?.let { id -> SourceRepository.getSourceById(context, state, id) }?.let(onUpdateSource)
                                onRefreshClick()
                            }
                        }, content = refreshSourceIcon)
                    }
                    IconButton(onClick = {
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, source.url)
                        context.startActivity(Intent.createChooser(send, null))
                    }, content = shareIcon)
                    if (isWritable) {
                        IconButton(onClick = onEditClick, content = editIcon)
                        IconButton(onClick = { showDeleteDialog = true }, content = deleteIcon)
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                source.favicon?.takeIf { it.isNotBlank() }?.let { RemoteImage(url = it, modifier = Modifier.size(40.dp)) }
                Column {
                    Text(source.title.ifBlank { "Untitled" }, style = MaterialTheme.typography.titleLarge)
                    Text(source.url, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Enabled", modifier = Modifier.weight(1f))
                // The switch shows source.enabled, so it moves only once the caller supplies the
                // copy sent to onUpdateSource. onToggleUpdate gets the new value first.
                Switch(
                    checked = source.enabled,
                    enabled = isWritable,
                    onCheckedChange = {
                        onToggleUpdate(it)
                        onUpdateSource(source.copy(enabled = it))
                    }
                )
            }
            // Opens the age dialog only when writable. The value shown below is the source's saved
            // age, not unsaved dialog text.
            Column(modifier = Modifier.fillMaxWidth().clickable(enabled = isWritable) { ageText = source.maxAgeDays.toString() }) {
                defaultEntryAgeHeading()
                Text("${source.maxAgeDays}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            OutlinedButton(onClick = { onViewEntries(source) }, content = browseEntriesButtonContent)
        }
    }

    // The dialog is built from the ageText snapshot. Each edit writes back to ageText, which
    // recomposes the dialog with the new text.
    ageText?.let { text ->
        AlertDialog(
            onDismissRequest = { ageText = null },
            title = defaultEntryAgeTitle,
            text = {
                OutlinedTextField(
                    value = text,
                    onValueChange = { ageText = it.filter(Char::isDigit) },
                    label = defaultEntryAgeHeading,
                    placeholder = zeroText,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    val age = text.toIntOrNull() ?: 0
                    ageText = null
                    scope.launch(Dispatchers.Main) {
                        // age was parsed and the dialog closed before the launch, so the coroutine
                        // does not depend on ageText. All other properties are resent unchanged
                        // from source.
                        val (saved, error) = withContext(Dispatchers.IO) {
                            updateSourceProperties(state, context, source.id ?: 0, source.url, source.title, source.enabled, age, source.auto_tag, source.language)
                        }
                        // On success only maxAgeDays changes in the copy passed to onUpdateSource.
                        if (saved) onUpdateSource(source.copy(maxAgeDays = age))
                        else Toast.makeText(context, error ?: "Failed to save the age", Toast.LENGTH_LONG).show()
                    }
                }, content = saveButtonLabel)
            },
            dismissButton = { TextButton(onClick = { ageText = null }, content = dialogCancelLabel) }
        )
    }

    // Confirming copies deleteEntries into alsoEntries before resetting it, because the coroutine
    // reads the choice later. A source with a null id just closes the dialog and deletes nothing.
    if (showDeleteDialog) {
        // Both an outside tap and Cancel close the dialog and reset deleteEntries.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false; deleteEntries = false },
            title = deleteSourceTitle,
            text = {
                Column {
                    Text("Are you sure you want to delete source '${source.title.ifBlank { source.url }}'?")
                    // The whole row toggles the checkbox, not only the box itself.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { deleteEntries = !deleteEntries }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(checked = deleteEntries, onCheckedChange = { deleteEntries = it })
                        Spacer(Modifier.width(8.dp))
                        Text("Also delete entries", style = MaterialTheme.typography.bodyMedium)
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    val alsoEntries = deleteEntries
                    showDeleteDialog = false
                    deleteEntries = false
                    source.id?.let { id ->
                        scope.launch(Dispatchers.Main) { deleteSourceWithFeedback(context, id, alsoEntries, backNavigator, configState) }
                    }
                }, content = deleteButtonLabel)
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog = false; deleteEntries = false }, content = textButtonCancelLabel) }
        )
    }
}
