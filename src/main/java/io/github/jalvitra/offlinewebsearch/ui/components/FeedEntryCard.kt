/*
 * Draws one entry of a fetched feed as a clickable card: a row with an optional thumbnail and a
 * text column beside it. Each text line falls back to other data or is left out when its data is
 * missing, so a sparse entry still shows at least its title line.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

/** One entry of a fetched feed: its thumbnail (when icons are shown), title, date, author and description. */
@Composable
fun FeedEntryCard(entry: Entry, showIcons: Boolean, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onClick),
    ) {
        Row(modifier = Modifier.padding(12.dp)) {
            // Copied to a local value so the compiler can treat it as non-null after the blank
            // check.
            val thumbnail = entry.thumbnail
            // The 12 dp spacer is added only with the image, so text starts at the card's padding
            // when there is no thumbnail.
            if (showIcons && !thumbnail.isNullOrBlank()) {
                RemoteImage(url = thumbnail, modifier = Modifier.size(64.dp), contentScale = ContentScale.Crop)
                Spacer(Modifier.width(12.dp))
            }
            Column {
                // A blank title falls back to the link, and then to an empty string; long text is
                // cut at two lines with an ellipsis.
                Text(
                    text = entry.title?.takeIf { it.isNotBlank() } ?: entry.link ?: "",
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Null parts are dropped; with both present the line reads date · author. The line
                // is skipped when the joined text is empty.
                val meta = listOfNotNull(entry.date_published, entry.author).joinToString(" · ")
                if (meta.isNotEmpty()) {
                    Text(meta, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Blank descriptions are skipped; longer ones are cut at three lines.
                if (!entry.description.isNullOrBlank()) {
                    Text(entry.description, style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
