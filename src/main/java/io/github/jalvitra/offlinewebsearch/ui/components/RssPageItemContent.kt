/*
 * Renders one RSS entry of a lazy list as a FeedEntryCard. It looks up the Entry by index and
 * gives the card a click handler that passes that entry to the navigation callback.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

/**
 * Content composable for a single RSS page list item. Handles click navigation via
 * callback lambda.
 */
class RssPageItemContent(
    private val items: List<Entry>,
    private val showIcons: Boolean,
    private val onNavigateToDetail: (Entry) -> Unit,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val entry = items[index]
        // Keyed on the callback and the entry, so the card keeps the same onClick lambda across
        // recompositions until either one changes.
        val onClick = remember(onNavigateToDetail, entry) { { onNavigateToDetail(entry) } }
        FeedEntryCard(
            entry = entry,
            showIcons = showIcons,
            onClick = onClick,
        )
    }
}
