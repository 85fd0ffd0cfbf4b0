/*
 * Lets the user type a URL, fetch its response, rewrite the text, and open the active database's
 * entry whose link matches the last checked URL. The field text and checkedUrl are separate
 * states: Check copies the trimmed text into checkedUrl, which drives both the fetch in
 * produceState and the lookup in entryWithLink. The Clear Url args and Normalize buttons change
 * only the text. A counter, attempt, is bumped by Check and by refresh, so the fetch restarts even
 * when the URL is unchanged.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.webtoolkit.Response
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url
import io.github.jalvitra.offlinewebsearch.webtoolkit.clearUrlArgs
import io.github.jalvitra.offlinewebsearch.webtoolkit.normalizeUrl

/**
 * The icon and text slots are top-level lambdas, so every recomposition passes the same instances
 * to the buttons and fields.
 */
private val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}

private val clearIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, "Clear")
}

private val checkIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, "Check")
}

private val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "Refresh")
}

private val urlLabel: @Composable () -> Unit = { Text("URL") }

private val exampleUrlText: @Composable () -> Unit = { Text("https://example.com") }

private val clearUrlArgsButtonText: @Composable RowScope.() -> Unit = { Text("Clear Url args") }

private val normalizeButtonText: @Composable RowScope.() -> Unit = { Text("Normalize") }

/**
 * Checks a typed URL like the status screen, rewrites it (query arguments cleared, normalized) and
 * offers the active database's entry with that link.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UrlLinkCheckerScreen(initialUrl: String, onBack: () -> Unit, onNavigateToEntry: (Entry) -> Unit) {
    // Takes initialUrl only on first composition; rememberSaveable has no key here, so later
    // changes to initialUrl are ignored.
    var text by rememberSaveable { mutableStateOf(initialUrl) }
    var message by rememberSaveable { mutableStateOf<String?>(null) }
    // The spinner, status and entry button follow this last checked URL, not the field text, so
    // editing the field leaves them as they were.
    var checkedUrl by rememberSaveable { mutableStateOf<String?>(null) }
    var attempt by rememberSaveable { mutableIntStateOf(0) }
    // produceState keeps its previous value when its keys change, so value is first set to null to
    // bring back the spinner during a refetch; while checkedUrl is null no fetch runs and the
    // value stays null.
    val response by produceState<Response?>(null, checkedUrl, attempt) {
        value = null
        value = checkedUrl?.let { Url(it).getResponse() }
    }
    // An empty string makes entryWithLink return null without a query, so no entry button shows
    // before a check.
    val entry = entryWithLink(checkedUrl ?: "")

    // The actions need a URL: an empty field is refused with a message.
    fun withUrl(action: (String) -> Unit) {
        val url = text.trim()
        message = if (url.isEmpty()) "Enter a URL first" else null
        if (url.isNotEmpty()) action(url)
    }

    // Refresh bumps attempt only when a URL has been checked, which restarts the fetch of that
    // same checkedUrl.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Link Checker") },
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                actions = { IconButton(onClick = { if (checkedUrl != null) attempt++ }, content = refreshIcon) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The trailing clear button also drops checkedUrl, which hides the status and the
            // entry button; attempt keeps its value.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = urlLabel,
                placeholder = exampleUrlText,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                trailingIcon = {
                    IconButton(onClick = {
                        text = ""
                        checkedUrl = null
                        message = null
                    }, content = clearIcon)
                },
            )
            Button(onClick = { withUrl { checkedUrl = it; attempt++ } }, modifier = Modifier.fillMaxWidth()) { checkIcon() }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both rewrites replace the field with the transformed trimmed URL without
                // fetching it; Check must be pressed to fetch the new form.
                OutlinedButton(onClick = { withUrl { text = clearUrlArgs(it) } }, content = clearUrlArgsButtonText)
                OutlinedButton(onClick = { withUrl { text = normalizeUrl(it) } }, content = normalizeButtonText)
            }
            message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (checkedUrl != null) {
                val current = response
                if (current == null) CircularProgressIndicator() else UrlResponseStatus(current)
            }
            entry?.let { Button(onClick = { onNavigateToEntry(it) }) { Text("Open entry") } }
        }
    }
}
