/*
 * Building blocks for drawing one entry as a card. EntryItemCard supplies the clickable Card and
 * its fading, and the other pieces are placed inside its content. Most pieces return early and
 * emit nothing when their data is missing or hidden, so a caller can always place them without
 * leaving empty space. Restriction is decided by the caller, or by EntryUtils for the favicon: it
 * hides the author and tags, and it makes RemoteImage show a placeholder instead of fetching.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.util.EntryUtils

/** The clickable card of one entry; visited and dead entries are drawn with the database's alphas. */
@Composable
fun EntryItemCard(
    entry: Entry,
    onClick: (Entry) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Collected as state, so every card redraws when the alpha settings in the shared
    // configuration change.
    val config by AppConfigManager.config.collectAsState()
    // The first match wins, so a dead entry that was also visited three times gets
    // entriesDeadAlpha. A null visit count counts as 0 and keeps full opacity 1f.
    val alpha = when {
        EntryUtils.isDead(entry) -> config.dbconfig.entriesDeadAlpha
        (entry.page_rating_visits ?: 0) > 0 -> config.dbconfig.entriesVisitAlpha
        else -> 1f
    }
    // The alpha modifier is on the Card itself, so it fades the content passed in as well. The
    // click hands back the entry, so one handler can serve a whole list.
    Card(onClick = { onClick(entry) }, modifier = modifier.fillMaxWidth().alpha(alpha), content = content)
}

/** The entry's image across the card; a placeholder when it is NSFW. */
@Composable
fun EntryGalleryThumbnail(url: String, isNsfw: Boolean, showIcons: Boolean) {
    // With icons hidden nothing is emitted: no 160 dp gap is reserved and no image request starts.
    if (!showIcons) return
    RemoteImage(
        url = url,
        modifier = Modifier.fillMaxWidth().height(160.dp),
        contentScale = ContentScale.Crop,
        isRestricted = isNsfw
    )
}

/** The source's favicon before the title, or a plain globe without one. */
@Composable
fun EntryLeadingIcon(entry: Entry, showIcons: Boolean, userAge: Int, favicon: String?) {
    if (!showIcons) return
    // Both branches share this modifier, so titles line up the same whether or not a favicon
    // exists.
    val iconModifier = Modifier.padding(end = 8.dp).size(24.dp)
    // A blank string is treated like null, so RemoteImage is never asked to fetch an empty url.
    if (favicon.isNullOrBlank()) {
        Icon(Icons.Filled.Public, contentDescription = null, modifier = iconModifier)
    } else {
        RemoteImage(url = favicon, modifier = iconModifier, isRestricted = EntryUtils.isRestricted(entry, userAge))
    }
}

/** A dead-link mark and the entry's votes when not zero. */
@Composable
fun EntryBadges(entry: Entry, isDead: Boolean, modifier: Modifier = Modifier) {
    // Null votes count as 0. The check below is != 0, so negative counts show too; -2 draws the
    // thumb and "-2".
    val votes = entry.page_rating_votes ?: 0
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        if (isDead) {
            Icon(Icons.Filled.LinkOff, contentDescription = "Dead link", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(16.dp))
        }
        if (votes != 0) {
            // The start padding keeps the thumb apart from the dead-link icon when both are drawn.
            Icon(Icons.Filled.ThumbUp, contentDescription = "Votes", modifier = Modifier.padding(start = 4.dp).size(16.dp))
            Text(votes.toString(), fontSize = 12.sp, modifier = Modifier.padding(start = 2.dp))
        }
    }
}

/** The publication date and the author; the author is left out when restricted. */
@Composable
fun EntryMetaRow(datePublished: String?, author: String?, isRestricted: Boolean) {
    // Blank values are dropped. The date keeps only its first 10 characters, which for an ISO 8601
    // date-time is the date part.
    val parts = listOfNotNull(
        datePublished?.takeIf { it.isNotBlank() }?.take(10),
        author?.takeIf { it.isNotBlank() && !isRestricted },
    )
    // With neither part left nothing is emitted, so no empty padded line appears.
    if (parts.isEmpty()) return
    Text(
        text = parts.joinToString(" · "),
        fontSize = 12.sp,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(top = 4.dp)
    )
}

/** The entry's tags as small labels; none when restricted. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EntryTagsPane(tags: List<String>, isRestricted: Boolean) {
    if (tags.isEmpty() || isRestricted) return
    // FlowRow wraps the tags onto further lines instead of clipping them at the card's edge.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        tags.forEach { tag ->
            Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.secondaryContainer, modifier = Modifier.padding(top = 4.dp)) {
                Text(tag, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
            }
        }
    }
}
