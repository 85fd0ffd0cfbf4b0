package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.ui.components.FeedEntryCard

/** Renders one feed entry of the RSS entry list; clicking it navigates to the entry's detail. */
class RssPageItemContent(
    private val items: List<Any?>,
    private val showIcons: Boolean,
    private val onNavigateToDetail: (Entry) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        // Fails on any item that is not an Entry, including null.
        val entry = items[i] as Entry
        // The click lambda captures this entry, so it navigates to the item shown at index i.
        FeedEntryCard(
            entry,
            showIcons,
            { onNavigateToDetail(entry) },
        )
    }
}
