/*
 * Fetches a URL and previews it as a lazy list. produceState is keyed on the url and a retry
 * counter, and loads the response and the page together. While its value is null a spinner shows,
 * and an invalid response shows the error with Retry. Otherwise the list shows a header, an
 * optional thumbnail row and, for an RssPage, its entries. The config is collected only for the
 * showIcons setting passed to the feed rows.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.util.DateUtils
import io.github.jalvitra.offlinewebsearch.webtoolkit.Page
import io.github.jalvitra.offlinewebsearch.webtoolkit.Response
import io.github.jalvitra.offlinewebsearch.webtoolkit.RssPage
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url

/**
 * What url serves: a page's title, description and images, or a feed's entries. onEntryClick,
 * when given, is called with a listed feed entry. It is a lazy list, so give it a bounded height.
 */
@Composable
fun UrlPreviewPane(url: String, modifier: Modifier = Modifier, onEntryClick: ((Entry) -> Unit)? = null) {
    val config by AppConfigManager.config.collectAsState()
    val uriHandler = LocalUriHandler.current
    // Remembered per url, so a new url starts again at 0; Retry increments it to restart the
    // loader for the same url.
    var attempt by remember(url) { mutableIntStateOf(0) }
    val loaded by produceState<Pair<Response, Page>?>(null, url, attempt) {
        // Resetting to null at the start of each run makes a retry or a new url show the spinner
        // instead of the previous result.
        value = null
        val target = Url(url)
        // The pair is published only after both calls return, so a response never appears without
        // its page.
        value = target.getResponse() to target.getPage()
    }
    // Returning early from the composable while loading skips all the content below.
    val (response, page) = loaded ?: run {
        Box(modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    if (!response.isValid) {
        Column(modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Prefers the response's own error; without one it shows the status, e.g. "HTTP status
            // 404".
            Text(response.error ?: "HTTP status ${response.statusCode}", color = MaterialTheme.colorScheme.error)
            // Changing attempt changes a produceState key, which cancels the running loader and
            // starts a new one.
            Button(onClick = { attempt++ }, content = ComposableSingletonsUrlPreviewPane.retryLabel)
        }
        return
    }
    LazyColumn(modifier = modifier.fillMaxWidth(), contentPadding = PaddingValues(16.dp)) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                page.title?.let { Text(it, style = MaterialTheme.typography.titleLarge) }
                Text(url, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                page.description?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                page.datePublished?.let { Text(DateUtils.toIsoString(it), style = MaterialTheme.typography.bodySmall) }
                OutlinedButton(
                    onClick = { uriHandler.openUri(url) },
                    content = ComposableSingletonsUrlPreviewPane.openInBrowserLabel,
                )
            }
        }
        if (page.thumbnails.isNotEmpty()) {
            item {
                // Built once for the row and invoked for each thumbnail index.
                val images = HtmlPageItemContent(page.thumbnails)
                LazyRow(
                    modifier = Modifier.padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(page.thumbnails.size) { images.invoke(this, it) }
                }
            }
        }
        // Feed entries appear only for an RssPage; other pages end after the header and
        // thumbnails.
        if (page is RssPage) {
            if (page.entries.isEmpty()) {
                item(content = ComposableSingletonsUrlPreviewPane.noEntriesItem)
            } else {
                // Without onEntryClick, rows get a lambda that ignores the entry.
                val rows = RssPageItemContent(page.entries, config.dbconfig.showIcons, onEntryClick ?: { _ -> })
                items(page.entries.size) { rows.invoke(this, it) }
            }
        }
    }
}
