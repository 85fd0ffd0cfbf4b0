/*
 * Shows the preset database URLs as a full-screen list with back, title and refresh controls. On
 * first composition reloadPresets is called with isLoading, errorMessage and presetUrls. The
 * refresh button runs refreshPresets with a separate isRefreshing flag, and either flag shows the
 * progress bar. loadPresets fetches into a scratch state on IO and copies it into presetUrls only
 * when it is non-empty. A failed or empty load therefore keeps the earlier list and reports
 * through errorMessage.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lays out a header row, a progress bar, an error line and the preset rows. The rows are built by
 * DatabaseItemContent, which receives the URLs, onDownloaded and the config state.
 */
@Composable
fun DatabasePreselectedListScreen(onDownloaded: (String) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val config = AppConfigManager.config.collectAsState()
    val presetUrls = remember { mutableStateOf<List<String>>(emptyList()) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val isRefreshing = remember { mutableStateOf(false) }

    // Unit as the key runs the load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reloadPresets(isLoading, errorMessage, presetUrls) }

    // The caller downloads the chosen database in the background.
    val urls = presetUrls.value
    val itemContent = DatabaseItemContent(urls, onDownloaded, config)

    Column(modifier = Modifier.fillMaxSize().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
            // weight(1f) lets the title take the free width, which pushes the refresh button to
            // the end.
            Row(modifier = Modifier.weight(1f)) { preselectedDatabasesTitle() }
            // Each tap launches another refresh in the screen's scope.
            IconButton(onClick = { scope.launch { refreshPresets(isRefreshing, errorMessage, presetUrls) } }) {
                Icon(Icons.Default.Refresh, contentDescription = "Refresh")
            }
        }
        if (isLoading.value || isRefreshing.value) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        // The error sits above the list, which keeps whatever URLs were loaded before.
        errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // The count and the rows come from the same urls read, so they agree.
            items(urls.size) { index -> itemContent(this, index) }
        }
    }
}

/** One preset: its name and URL, marked when saved and when loaded (the active database). */
@Composable
fun PreselectedDatabasePillItem(url: String, name: String, isSaved: Boolean, isLoaded: Boolean, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(8.dp)) {
            Text(name, style = MaterialTheme.typography.titleMedium)
            Text(url, style = MaterialTheme.typography.bodySmall)
            Row {
                // Both markers can appear together when the saved database is also the loaded one.
                if (isSaved) Text("Saved", color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(end = 8.dp))
                if (isLoaded) Text("Loaded", color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}

/** Loads the preset list into presetUrls; a failure is left in errorMessage. */
suspend fun loadPresets(errorMessage: MutableState<String?>, presetUrls: MutableState<List<String>>) {
    // Cleared first, so a success removes an earlier error.
    errorMessage.value = null
    // Loaded apart, so a failed reload keeps the list shown before.
    val loaded = mutableStateOf<List<String>>(emptyList())
    try {
        withContext(Dispatchers.IO) { loadPresetUrls(loaded) }
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "Failed to load the preset list"
        // Returning here leaves presetUrls as it was.
        return
    }
    // An empty result counts as a failure. With three URLs shown and a load that returns none, the
    // three stay and the message is added.
    if (loaded.value.isEmpty()) {
        errorMessage.value = "No preset databases found"
    } else {
        presetUrls.value = loaded.value
    }
}
