/*
 * Fetches one URL and shows its status code, validity and error, with a refresh action and a
 * button onward to the page data. The fetch runs in produceState keyed on the url and an attempt
 * counter, so it restarts when either changes, and refresh bumps the counter. UrlResponseStatus is
 * the status view shared with the link checker screen.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.webtoolkit.Response
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url

private val linkPreviewTitle: @Composable () -> Unit = { Text("Link Preview") }

private val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}

private val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "Refresh")
}

private val showPageDataButtonText: @Composable RowScope.() -> Unit = { Text("Show page data") }

/** The status code of response, whether it is valid, and its error if any. */
@Composable
internal fun UrlResponseStatus(response: Response) {
    // The texts are emitted with no layout of their own, so they stack as the caller's Column
    // arranges them; both callers here use spacedBy(8.dp).
    Text("Status code: ${response.statusCode}", style = MaterialTheme.typography.titleMedium)
    Text(if (response.isValid) "Valid: yes" else "Valid: no")
    response.error?.let { Text("Error: $it", color = MaterialTheme.colorScheme.error) }
}

/** Fetches url and shows how it answered; refresh fetches it again. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UrlStatusScreen(url: String, onPreviewClick: () -> Unit, onBack: () -> Unit) {
    // Keyed on url, so a new url resets the counter to 0; the counter serves only as a
    // produceState key.
    var attempt by remember(url) { mutableIntStateOf(0) }
    val response by produceState<Response?>(null, url, attempt) {
        // Resetting to null is needed because produceState keeps its old value across restarts;
        // without it a refresh would keep showing the previous status instead of the spinner.
        value = null
        value = Url(url).getResponse()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = linkPreviewTitle,
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                actions = { IconButton(onClick = { attempt++ }, content = refreshIcon) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(url, color = MaterialTheme.colorScheme.primary)
            val current = response
            // A null response is shown as a fetch still running.
            if (current == null) CircularProgressIndicator() else UrlResponseStatus(current)
            // The page data button stays usable while the fetch is still running.
            Button(onClick = onPreviewClick, content = showPageDataButtonText)
        }
    }
}
