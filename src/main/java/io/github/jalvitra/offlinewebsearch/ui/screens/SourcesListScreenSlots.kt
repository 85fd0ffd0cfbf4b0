/*
 * Supplies the slot lambdas that the sources list screen passes to its dialogs, cards and floating
 * action buttons, plus five suspend helpers that move a LazyListState back to its first item.
 * Several slots are the very values held in ComposableSingletonsSourcesScreen, so the cancel
 * labels and the add icon reuse one lambda each instead of building new ones. The helpers must be
 * called from a coroutine, since the LazyListState scroll calls suspend. Four of the helpers jump
 * at once, and the last one animates.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Slot lambdas and scroll helpers of SourcesListScreen.kt; the labels the sources screen's
// singletons already hold are taken from there.
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = ComposableSingletonsSourcesScreen.cancelLabel
/**
 * Taken as it is from ComposableSingletonsSourcesScreen, like the cancel labels below.
 */
internal val deleteSourceDialogTitle: @Composable () -> Unit = ComposableSingletonsSourcesScreen.deleteSourceTitle
/** Empty: the dialog's cards are its choices. */
internal val addSourceDialogConfirmButton: @Composable () -> Unit = {}
/**
 * The same value as cancelButtonLabel, so the add dialog's dismiss button reads the same as the
 * other cancel buttons.
 */
internal val addDialogDismissLabel: @Composable RowScope.() -> Unit = ComposableSingletonsSourcesScreen.cancelLabel
internal val addSourceDialogTitle: @Composable () -> Unit = { Text("Add Source") }
/**
 * The title carries the top padding and the subtitle the bottom padding. The two lines therefore
 * read as one block, with 12 dp above and below and 16 dp at the sides. The email card below uses
 * the same layout.
 */
internal val addRssCardContent: @Composable ColumnScope.() -> Unit = {
    Text("RSS / Atom feed", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp))
    Text("Add a feed by its URL", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp))
}
internal val addEmailCardContent: @Composable ColumnScope.() -> Unit = {
    Text("Email", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp))
    Text("Not available in this version", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp))
}
internal val refetchWithoutErrorsButtonLabel: @Composable RowScope.() -> Unit = { Text("Without errors") }
/**
 * A third use of the shared cancel label, here in the refetch dialog.
 */
internal val refetchCancelButtonLabel: @Composable RowScope.() -> Unit = ComposableSingletonsSourcesScreen.cancelLabel
internal val refreshDialogTitle: @Composable () -> Unit = { Text("Refetch sources") }
/**
 * Accessibility services read the content description, and tests can find the button by it.
 */
internal val refreshFabIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Refresh all sources") }
internal val addFabIcon: @Composable () -> Unit = ComposableSingletonsSourcesScreen.addSourceIcon
internal val scrollToTopFabIcon: @Composable () -> Unit = { Icon(Icons.Default.KeyboardArrowUp, "Scroll to top") }

/**
 * scrollToItem jumps without animation, so after the list's content changes the list shows its
 * start at once.
 */
suspend fun scrollListAfterQueryChange(listState: LazyListState) = listState.scrollToItem(0)
suspend fun scrollListAfterSearch(listState: LazyListState) = listState.scrollToItem(0)
suspend fun scrollListAfterClearSearch(listState: LazyListState) = listState.scrollToItem(0)
suspend fun scrollListAfterFilterChange(listState: LazyListState) = listState.scrollToItem(0)
/**
 * Unlike the four helpers above, this one animates the scroll back to the first item.
 */
suspend fun scrollListToTop(listState: LazyListState) = listState.animateScrollToItem(0)
