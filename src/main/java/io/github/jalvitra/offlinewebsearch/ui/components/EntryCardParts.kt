package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

/** The clickable card of one entry; visited and dead entries are drawn with the database's alphas. */
@Composable
fun EntryItemCard(
    entry: Entry,
    onClick: (Entry) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // SKELETON
}

@Composable
fun EntryGalleryThumbnail(url: String, isNsfw: Boolean, showIcons: Boolean) {
    // SKELETON
}

@Composable
fun EntryLeadingIcon(entry: Entry, showIcons: Boolean, userAge: Int, favicon: String?) {
    // SKELETON
}

@Composable
fun EntryBadges(entry: Entry, isDead: Boolean, modifier: Modifier = Modifier) {
    // SKELETON
}

@Composable
fun EntryMetaRow(datePublished: String?, author: String?, isRestricted: Boolean) {
    // SKELETON
}

@Composable
fun EntryTagsPane(tags: List<String>, isRestricted: Boolean) {
    // SKELETON
}
