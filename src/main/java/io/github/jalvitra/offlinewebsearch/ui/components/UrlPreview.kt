package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

/**
 * What url serves: a page's title, description and images, or a feed's entries. onEntryClick,
 * when given, is called with a listed feed entry.
 */
@Composable
fun UrlPreviewPane(url: String, modifier: Modifier = Modifier, onEntryClick: ((Entry) -> Unit)? = null) {
    // SKELETON
}
