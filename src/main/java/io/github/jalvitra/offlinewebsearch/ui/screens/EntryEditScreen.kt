/*
 * Edits an entry through local copies of its fields, which are reset whenever a different entry is
 * passed in. Save checks at the moment of the tap that the active database is writable and, for a
 * new entry, that a link was typed. It then runs in a coroutine that either inserts and enriches
 * the new entry or updates the title and description of an existing one. The result goes to
 * onSave, and a failure shows a toast. isSaving disables the save button while the write runs.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.EntryEnrichmentWorker
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.data.repositories.EntrySqliteRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.updateEntryInDatabaseFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Edits an entry's title and description; an entry without an id is new, and its link is asked
 * for too. onSave receives the entry as stored.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EntryEditScreen(entry: Entry, onSave: (Entry) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val config by AppConfigManager.config.collectAsState()
    val isNew = entry.id == null
    // Keyed on entry, so a different entry resets the fields; without the key, text typed for the
    // previous entry would remain.
    var link by remember(entry) { mutableStateOf(entry.link.orEmpty()) }
    var title by remember(entry) { mutableStateOf(entry.title.orEmpty()) }
    var description by remember(entry) { mutableStateOf(entry.description.orEmpty()) }
    // Set before the coroutine starts and cleared after it ends, keeping the save button disabled
    // so a second tap cannot start a second write.
    var isSaving by remember { mutableStateOf(false) }

    fun save() {
        // The state is read when save runs, not when the screen is composed, so the check uses the
        // latest config.
        val state = config.activeDatabaseState
        if (state == null || state.isReadOnly) {
            Toast.makeText(context, "The active database is read-only", Toast.LENGTH_SHORT).show()
            return
        }
        // Existing entries keep their stored link and show no link field, so only a new entry
        // needs one.
        if (isNew && link.isBlank()) {
            Toast.makeText(context, "Link cannot be empty", Toast.LENGTH_SHORT).show()
            return
        }
        isSaving = true
        // On the main thread, so onSave may navigate and the toast may show after the IO work.
        scope.launch(Dispatchers.Main) {
            val saved = if (isNew) {
                // The link is trimmed and a blank title or description is stored as null; a title
                // of "  " becomes null.
                insertAndEnrich(context, state, entry.copy(link = link.trim(), title = title.ifBlank { null }, description = description.ifBlank { null }))
            } else if (updateEntryInDatabaseFile(state, context, entry.id, entry.link, title, description)) {
                // An update passes the title and description as typed, blanks included, with the
                // entry's own id and link; on success the returned copy carries the same values.
                entry.copy(title = title, description = description)
            } else {
                null
            }
            // Cleared before either outcome is handled, so the button is enabled again even when
            // the save failed.
            isSaving = false
            if (saved != null) {
                onSave(saved)
            } else {
                Toast.makeText(context, "Failed to save entry", Toast.LENGTH_SHORT).show()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isNew) "Add Entry" else "Edit Entry") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(onClick = { save() }, enabled = !isSaving) {
                        Icon(Icons.Default.Save, contentDescription = "Save")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (isNew) {
                OutlinedTextField(value = link, onValueChange = { link = it }, label = { Text("Link") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Title") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = description, onValueChange = { description = it }, label = { Text("Description") }, minLines = 3, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** Inserts the new entry, fills it from its page, and returns it as stored; null when not inserted. */
private suspend fun insertAndEnrich(context: Context, state: DatabaseState, entry: Entry): Entry? {
    // Without a link nothing is inserted and null is returned.
    val link = entry.link ?: return null
    val id = EntrySqliteRepository.insertEntry(context, state, entry) ?: return null
    // Enrichment is awaited before the entry is read back, so the returned entry holds whatever
    // enrichment stored.
    EntryEnrichmentWorker.enrich(context, state, id, link, entry.title.orEmpty(), entry.description.orEmpty())
    // The stored row is looked up by link; if none is found, the given entry with its new id is
    // returned.
    return EntrySqliteRepository.getEntryByLink(context, state, link) ?: entry.copy(id = id)
}
