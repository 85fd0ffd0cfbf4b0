/*
 * Builds the add-source form. Every field is a remembered MutableState handed as-is to
 * submitSourceWithAge, together with the isSaving flag and favicon. Saving needs an active
 * database state from the config flow; without one, only an error message is set. The Preview
 * button copies the trimmed URL into previewUrl, which shows UrlPreviewPane below the form. Later
 * typing leaves the preview unchanged until Preview is pressed again.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.ui.components.UrlPreviewPane
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Adds a source by its feed URL, with a preview of what the URL serves. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SourceUrlEditPreviewScreen(onSourceAdded: (Source) -> Unit, onCancel: () -> Unit) {
    val context = LocalContext.current
    // Coroutines run on Dispatchers.Main: their toasts and navigation follow IO work, whatever dispatcher the scope has.
    val scope = rememberCoroutineScope()
    val config by AppConfigManager.config.collectAsState()
    // These are kept as MutableState objects rather than delegated vars, so they can be passed to
    // submitSourceWithAge as writable state.
    val url = remember { mutableStateOf("") }
    val urlError = remember { mutableStateOf("") }
    val ageText = remember { mutableStateOf("") }
    val title = remember { mutableStateOf("") }
    val enabled = remember { mutableStateOf(true) }
    val autoTag = remember { mutableStateOf("") }
    val language = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    // Set true before each launch. This screen never sets it back to false; that is left to
    // submitSourceWithAge, which receives it.
    val isSaving = remember { mutableStateOf(false) }
    // Only passed to submitSourceWithAge; nothing on this screen reads it.
    val favicon = remember { mutableStateOf("") }
    // A delegated var, because only this screen reads and writes it.
    var previewUrl by remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Add Source") },
                navigationIcon = { IconButton(onClick = onCancel) { Icon(Icons.Default.ArrowBack, "Back") } }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(horizontal = 16.dp).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Any edit clears both errors, so a stale message does not stay under a changed URL.
            OutlinedTextField(
                value = url.value,
                onValueChange = { url.value = it; urlError.value = ""; errorMessage.value = "" },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Feed URL") },
                singleLine = true,
                isError = urlError.value.isNotEmpty(),
                supportingText = urlError.value.takeIf { it.isNotEmpty() }?.let { { Text(it) } },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri)
            )
            OutlinedTextField(title.value, { title.value = it }, Modifier.fillMaxWidth(), label = { Text("Title (optional)") }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Drops non-digits as they are typed, so the age text holds only digits or is
                // empty.
                OutlinedTextField(
                    ageText.value, { ageText.value = it.filter(Char::isDigit) }, Modifier.weight(1f), label = defaultEntryAgeHeading,
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                OutlinedTextField(autoTag.value, { autoTag.value = it }, Modifier.weight(1f), label = { Text("Auto tag") }, singleLine = true)
                OutlinedTextField(language.value, { language.value = it }, Modifier.weight(1f), label = { Text("Language") }, singleLine = true)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Enabled")
                Switch(checked = enabled.value, onCheckedChange = { enabled.value = it })
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.End) {
                    // Enabled only for non-blank text. The trimmed value is stored, so surrounding
                    // spaces do not reach the preview.
                    OutlinedButton(onClick = { previewUrl = url.value.trim() }, enabled = url.value.isNotBlank()) { Text("Preview") }
                }
                Button(
                    enabled = !isSaving.value,
                    onClick = {
                        val state = config.activeDatabaseState
                        if (state == null) {
                            // Reported only through errorMessage, not urlError, and isSaving stays
                            // false so Save remains usable.
                            errorMessage.value = "No active database"
                        } else {
                            isSaving.value = true
                            scope.launch(Dispatchers.Main) {
                                submitSourceWithAge(
                                    context, state, onSourceAdded, url, urlError, ageText, title, enabled,
                                    autoTag, language, errorMessage, isSaving, favicon
                                )
                            }
                        }
                    }
                ) { Text(if (isSaving.value) "Saving..." else "Save") }
            }
            // Skips a message equal to urlError, which the URL field already shows as its
            // supporting text. For example, saveSource's "URL is required" appears only once.
            if (errorMessage.value.isNotEmpty() && errorMessage.value != urlError.value) {
                Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
            }
            if (previewUrl.isNotEmpty()) {
                // weight(1f) gives the preview the space left in the column below the form.
                UrlPreviewPane(url = previewUrl, modifier = Modifier.weight(1f).fillMaxWidth())
            }
        }
    }
}
