package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

/** One entry of a fetched feed. */
@Composable
fun FeedEntryCard(entry: Entry, showIcons: Boolean, onClick: () -> Unit) {
    // SKELETON
}
