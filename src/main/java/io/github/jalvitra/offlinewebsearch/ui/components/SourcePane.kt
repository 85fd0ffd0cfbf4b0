/*
 * Shows a "Source" section for a search entry by looking up the entry's source record in the
 * active database, then showing its title, favicon and link. The lookup runs in a LaunchedEffect
 * keyed on the entry's ID, its URL and the active database state, and writes into remembered state
 * so the section recomposes when the result arrives. A click passes the resolved Source to
 * onSelectSource when one is given, and otherwise opens the link. Restricted mode masks the title
 * and drops the favicon, the secondary URL line and the click.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository

@Composable
fun SourcePane(
    entry: Entry,
    isRestricted: Boolean,
    modifier: Modifier = Modifier,
    onSelectSource: ((Source) -> Unit)? = null
) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // Collected as state so that switching the active database resets the remembered result and
    // runs the lookup again.
    val appConfig by AppConfigManager.config.collectAsState()
    
    val sourceId = entry.source_id
    val sourceUrl = entry.source_url
    
    // With neither an ID nor a URL there is nothing to look up or show, so nothing is composed.
    if (sourceId == null && sourceUrl.isNullOrBlank()) return
    
    // Look up the source by ID, or by URL when there is no usable ID.
    val resolvedSource = remember(sourceId, sourceUrl, appConfig.activeDatabaseState) { mutableStateOf<Source?>(null) }
    LaunchedEffect(sourceId, sourceUrl, appConfig.activeDatabaseState) {
        // An ID of 0 counts as missing. For example, ID 0 with a URL falls through to the URL
        // lookup, and ID 0 with no URL sets null, so the check below hides the section.
        if (sourceId != null && sourceId != 0L) {
            resolvedSource.value = SourceRepository.getSourceById(context, appConfig.activeDatabaseState, sourceId)
        } else if (!sourceUrl.isNullOrBlank()) {
            resolvedSource.value = SourceRepository.getSourceByUrl(context, appConfig.activeDatabaseState, sourceUrl)
        } else {
            resolvedSource.value = null
        }
    }
    
    val source = resolvedSource.value
    // The entry's own URL wins over the resolved one. Until the lookup finishes, source is null,
    // so an entry with a URL first shows that URL and then switches to the title.
    val displayUrl = sourceUrl.takeIf { !it.isNullOrBlank() } ?: source?.url
    // An entry with no URL stays hidden until the lookup returns a source.
    if (source == null && displayUrl == null) return
    
    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            text = "Source",
            fontWeight = FontWeight.Bold,
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.secondary,
            modifier = Modifier.padding(bottom = 6.dp)
        )
        
        // This reaches "Source #id" only when the source has a blank title and no URL is known. A
        // null ID always comes with a non-blank entry URL, because of the early return above.
        val linkText = source?.title?.takeIf { it.isNotBlank() } ?: displayUrl ?: "Source #${sourceId}"
        val favicon = source?.favicon?.takeIf { it.isNotBlank() }
        // Unlike displayUrl, the click target prefers the resolved source's URL over the entry's
        // URL.
        val clickLink = source?.url?.takeIf { it.isNotBlank() } ?: displayUrl

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (!isRestricted) {
                        Modifier.clickable { 
                            // The callback takes priority over opening the link, but only once a
                            // source has been resolved. Before that, a click opens the URL.
                            if (source != null && onSelectSource != null) {
                                onSelectSource(source)
                            } else if (clickLink != null) {
                                uriHandler.openUri(clickLink)
                            }
                        }
                    } else Modifier
                ),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Favicons are never loaded in restricted mode.
            if (!favicon.isNullOrBlank() && !isRestricted) {
                RemoteImage(
                    url = favicon,
                    modifier = Modifier.size(36.dp),
                    contentScale = ContentScale.Fit,
                    showPlaceholder = false,
                    isRestricted = isRestricted
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = if (isRestricted) "xXx" else linkText,
                    color = if (clickLink != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                // The URL is shown under the title only when the title differs from it. When
                // linkText has fallen back to the same URL, it is not shown twice.
                if (clickLink != null && linkText != clickLink && !isRestricted) {
                    Text(
                        text = clickLink,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
