/*
 * Renders one source as a clickable card whose whole area calls onClick. The edit and delete
 * controls appear only when isEditable is true, and each calls its own callback. The text column
 * takes the remaining width between the favicon and those controls.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.ui.components.RemoteImage

/** One source of the list: favicon, title (or url), url and enabled state; edit and delete when editable. */
@Composable
fun SourceItemRow(source: Source, isEditable: Boolean, onClick: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null or blank favicon shows no image and no placeholder, so the text starts at the
            // card's padding.
            source.favicon?.takeIf { it.isNotBlank() }?.let { RemoteImage(url = it, modifier = Modifier.size(32.dp)) }
            Column(modifier = Modifier.weight(1f)) {
                // A blank title falls back to the URL. The separate URL line below is then
                // skipped, so the URL is not shown twice.
                Text(source.title.ifBlank { source.url }, style = MaterialTheme.typography.titleMedium)
                if (source.title.isNotBlank()) {
                    Text(source.url, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Only disabled sources get a label; enabled ones show nothing extra.
                if (!source.enabled) {
                    Text("Disabled", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
                }
            }
            if (isEditable) {
                IconButton(onClick = onEdit, content = ComposableSingletonsSourcesScreen.editSourceIcon)
                TextButton(onClick = onDelete, content = ComposableSingletonsSourcesScreen.deleteLabel)
            }
        }
    }
}
