/*
 * Holds composable content lambdas as top-level values, each built once when the file loads and
 * shared by every screen that passes it to a slot. Values with a RowScope receiver fit
 * button-style content slots. The others fit plain title or icon slots.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Slot lambdas hoisted out of SourceScreen.kt.
internal val deleteButtonLabel: @Composable RowScope.() -> Unit = { Text("Delete") }
/**
 * Renders the same text and has the same type as dialogCancelLabel, so either can fill a Cancel
 * slot.
 */
internal val textButtonCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
internal val deleteSourceTitle: @Composable () -> Unit = { Text("Delete Source") }
internal val saveButtonLabel: @Composable RowScope.() -> Unit = { Text("Save") }
internal val dialogCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
/**
 * Identical in output to defaultEntryAgeHeading.
 */
internal val defaultEntryAgeTitle: @Composable () -> Unit = { Text("Default Entry Age") }
internal val defaultEntryAgeHeading: @Composable () -> Unit = { Text("Default Entry Age") }
internal val zeroText: @Composable () -> Unit = { Text("0") }
internal val sourceDetailTitle: @Composable () -> Unit = { Text("Source Detail") }
/**
 * The second argument of each Icon is its content description, which accessibility services read
 * aloud.
 */
internal val sourceBackIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, "Back") }
internal val refreshSourceIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Refresh Source") }
internal val shareIcon: @Composable () -> Unit = { Icon(Icons.Default.Share, "Share") }
internal val editIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, "Edit") }
internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Delete") }
/**
 * The icon's description is null, so screen readers skip it and announce only the text. The 8.dp
 * spacer sets the gap between icon and label in the row.
 */
internal val browseEntriesButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Filled.List, null)
    Spacer(Modifier.width(8.dp))
    Text("Browse entries")
}
