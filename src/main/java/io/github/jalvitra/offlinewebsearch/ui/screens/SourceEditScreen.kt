/*
 * Edits one existing source. Each field is local Compose state seeded from the given Source. The
 * save action in the top bar builds an updated copy, refuses a blank URL, and writes the
 * properties through updateSourceProperties on Dispatchers.IO. Only a successful write calls
 * onSave with that copy; otherwise a toast shows the returned error. onBack just navigates,
 * leaving edits unsaved.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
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
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.updateSourceProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Edits a source's title, url, enabled flag, age, auto tag and language. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SourceEditScreen(source: Source, onSave: (Source) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // Coroutines run on Dispatchers.Main: their toasts and navigation follow IO work, whatever dispatcher the scope has.
    val scope = rememberCoroutineScope()
    // Keyed on source, so a different Source resets every field to its values. Recomposing with
    // the same source keeps the user's edits.
    var title by remember(source) { mutableStateOf(source.title) }
    var url by remember(source) { mutableStateOf(source.url) }
    var enabled by remember(source) { mutableStateOf(source.enabled) }
    // The age is edited as text so the field can be empty; save turns empty text back into 0.
    var ageText by remember(source) { mutableStateOf(source.maxAgeDays.toString()) }
    // A null auto tag or language shows as an empty field.
    var autoTag by remember(source) { mutableStateOf(source.auto_tag.orEmpty()) }
    var language by remember(source) { mutableStateOf(source.language.orEmpty()) }

    fun save() {
        // Unlike saveSource, a blank auto tag and language stay empty strings here rather than
        // becoming null.
        val updated = source.copy(
            title = title.trim(),
            url = url.trim(),
            enabled = enabled,
            maxAgeDays = ageText.toIntOrNull() ?: 0,
            auto_tag = autoTag.trim(),
            language = language.trim(),
        )
        // The check runs before any coroutine starts, so a blank URL writes nothing.
        if (updated.url.isBlank()) {
            Toast.makeText(context, "URL is required", Toast.LENGTH_LONG).show()
            return
        }
        scope.launch(Dispatchers.Main) {
            val (saved, error) = withContext(Dispatchers.IO) {
                // A source with a null id is passed as id 0.
                updateSourceProperties(
                    AppConfigManager.config.value.activeDatabaseState, context, source.id ?: 0, updated.url, updated.title,
                    updated.enabled, updated.maxAgeDays, updated.auto_tag, updated.language
                )
            }
            // onSave gets the local copy, not a re-read of the database row.
            if (saved) onSave(updated)
            else Toast.makeText(context, error ?: "Failed to save source", Toast.LENGTH_LONG).show()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Edit Source") },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsSourceEditScreen.backIcon) },
                actions = { IconButton(onClick = ::save, content = ComposableSingletonsSourceEditScreen.saveIcon) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp).fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Title") }, singleLine = true)
            OutlinedTextField(url, { url = it }, Modifier.fillMaxWidth(), label = { Text("URL") }, singleLine = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Enabled", modifier = Modifier.weight(1f))
                Switch(checked = enabled, onCheckedChange = { enabled = it })
            }
            // Non-digits are dropped as they are typed, for example "3a0" becomes "30". Only empty
            // text or a value too large for Int makes save fall back to 0.
            OutlinedTextField(
                ageText, { ageText = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = defaultEntryAgeHeading,
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            OutlinedTextField(autoTag, { autoTag = it }, Modifier.fillMaxWidth(), label = { Text("Auto tag") }, singleLine = true)
            OutlinedTextField(language, { language = it }, Modifier.fillMaxWidth(), label = { Text("Language") }, singleLine = true)
        }
    }
}
