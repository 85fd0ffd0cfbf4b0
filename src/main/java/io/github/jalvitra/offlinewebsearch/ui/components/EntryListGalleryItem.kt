/*
 * Renders one entry as a gallery card. The title and the dead and restricted flags are computed
 * synchronously from the entry and the collected app config. The author and source favicon are
 * loaded in coroutines that restart whenever the entry or the active database state changes. When
 * the entry has a non-blank thumbnail, it becomes the card header; otherwise a leading icon is
 * placed before the title. The restricted flag is passed down to the thumbnail, meta row and tags,
 * and it masks the language text.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.util.EntryUtils

/**
 * Because the config is collected as state, any config emission recomposes the card and recomputes
 * the age-dependent title and restriction.
 */
@Composable
fun EntryListGalleryItem(
    entry: Entry,
    onClick: (Entry) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is captured during composition because composition locals cannot be read inside
    // the produceState coroutines that use it.
    val context = LocalContext.current

    // Retrieve current configuration
    val config by AppConfigManager.config.collectAsState()

    // Compute display properties based on current state and utility functions
    val isDead = EntryUtils.isDead(entry)
    // This depends on config.userAge, so the same entry can switch between restricted and
    // unrestricted when the user's age setting changes.
    val isRestricted = EntryUtils.isRestricted(entry, config.userAge)

    val displayTitle = EntryUtils.getDisplayTitle(entry, config.userAge)

    // Fetch the display author asynchronously
    val initialAuthor = if (entry.author.isNullOrBlank()) null else entry.author
    // A blank author starts as null rather than an empty string. The entry and activeDatabaseState
    // keys cancel and relaunch the lookup whenever either one changes.
    val displayAuthor by produceState(initialValue = initialAuthor, entry, config.activeDatabaseState) {
        // The lookup result replaces the initial value unconditionally, even when it matches the
        // entry's own author.
        value = EntryUtils.getDisplayAuthor(entry, context, config.activeDatabaseState)
    }

    // Use the entry's own thumbnail when it is not blank
    val resolvedThumbnail = entry.thumbnail?.takeIf { it.isNotBlank() }

    // Resolve the source favicon asynchronously
    val resolvedFavicon by produceState<String?>(initialValue = null, entry, config.activeDatabaseState) {
        // The favicon is null until this lookup finishes, so the leading icon first renders
        // without it. It is resolved even when a thumbnail makes the icon unused.
        value = EntryUtils.getSourceFavicon(entry, context, config.activeDatabaseState)
    }

    EntryItemCard(
        entry = entry,
        onClick = onClick,
        modifier = modifier
    ) {
        // Render image header thumbnail if available
        if (resolvedThumbnail != null) {
            // The restriction flag is passed as isNsfw, which leaves any hiding of the image to
            // the thumbnail component.
            EntryGalleryThumbnail(
                url = resolvedThumbnail,
                isNsfw = isRestricted,
                showIcons = config.dbconfig.showIcons
            )
        }

        // Container for details below thumbnail/icon
        Column(modifier = Modifier.padding(12.dp)) {
            // Header row: title and badges
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight gives the title group all leftover width, so the badges stay at their
                // natural size on the far right.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Leading icon if no thumbnail is available
                    if (resolvedThumbnail == null) {
                        EntryLeadingIcon(
                            entry = entry,
                            showIcons = config.dbconfig.showIcons,
                            userAge = config.userAge,
                            favicon = resolvedFavicon
                        )
                    }

                    Text(
                        text = displayTitle,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                EntryBadges(
                    entry = entry,
                    isDead = isDead,
                    modifier = Modifier.padding(start = 8.dp)
                )
            }

            // Metadata row: date and author
            EntryMetaRow(
                datePublished = entry.date_published,
                author = displayAuthor,
                isRestricted = isRestricted
            )

            // Language display
            if (!entry.language.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(4.dp))
                // For restricted entries, a fixed placeholder is shown instead of the language,
                // while the row itself still appears.
                Text(
                    text = if (isRestricted) "xXx" else entry.language,
                    color = MaterialTheme.colorScheme.secondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // Social Data pane (only if it contains non-zero counts!)
            if (entry.socialData != null && !entry.socialData.isEmptyOrZero()) {
                Spacer(modifier = Modifier.height(4.dp))
                // The null check above smart-casts socialData, so it can be passed here as
                // non-null.
                SocialDataPane(data = entry.socialData)
            }

            // Tags display
            EntryTagsPane(
                tags = entry.tags,
                isRestricted = isRestricted
            )
        }
    }
}
