/*
 * Keeps fixed UI fragments as object properties, so each lambda is created once and reused rather
 * than rebuilt at each call site: two RowScope labels and one LazyItemScope list item that reports
 * an empty feed.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composable Singletons
 */
internal object ComposableSingletonsUrlPreviewPane {
    val openInBrowserLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Open in Browser",
            fontSize = 12.sp,
        )
    }

    /**
     * The icon has no content description because the Retry text beside it already names the
     * action, and the 8dp Spacer separates the icon from the text.
     */
    val retryLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
        )

        Spacer(Modifier.width(8.dp))

        Text(
            "Retry",
        )
    }

    /**
     * Full width plus 32dp vertical padding centres the message in its own band of the list.
     */
    val noEntriesItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The theme's onSurfaceVariant colour keeps the message muted.
            Text(
                text = "No entries found in feed.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
