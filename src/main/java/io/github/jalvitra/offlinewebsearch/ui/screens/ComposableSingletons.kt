/*
 * Holds the fixed text and icon content for dialogs, text fields and buttons, each built once as
 * an object property so every caller reuses the same lambda instance across recompositions instead
 * of allocating a new one. The lambdas with a RowScope receiver fit button content slots, and the
 * plain ones fit title, text, label, placeholder and icon slots. No state is shared; each lambda
 * only emits a Text or an Icon.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Static composable lambdas shared by the entry detail screen.
object ComposableSingletons {
    /**
     * The RowScope receiver matches the content type of Material3 buttons, so this can be passed
     * straight in as button content.
     */
    val removeLabel: @Composable RowScope.() -> Unit = {
        Text("Remove")
    }

    val cancelRemoveLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val removeEntryTitle: @Composable () -> Unit = {
        Text("Remove entry")
    }

    val removeConfirmText: @Composable () -> Unit = {
        Text("Are you sure you want to permanently remove this entry?")
    }

    /**
     * onError text is readable only on an error-coloured background, which this lambda does not
     * draw itself; the padding sets the badge's inner spacing.
     */
    val badgeLabel: @Composable () -> Unit = {
        Text("A", modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp), color = MaterialTheme.colorScheme.onError, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * The content description gives screen readers a label for this icon.
     */
    val editTagsIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Edit, contentDescription = "Edit tags", modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    val editTagsTitle: @Composable () -> Unit = {
        Text("Edit Tags")
    }

    val tagsLabel: @Composable () -> Unit = {
        Text("Tags")
    }

    /**
     * This shows a comma-separated format only while the field is empty and is never submitted as
     * input.
     */
    val tagsPlaceholder: @Composable () -> Unit = {
        Text("tag1, tag2, tag3")
    }

    val saveTagsLabel: @Composable RowScope.() -> Unit = {
        Text("Save")
    }

    val cancelEditLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val addVoteTitle: @Composable () -> Unit = {
        Text("Add Vote")
    }

    val voteLabel: @Composable () -> Unit = {
        Text("Vote")
    }

    /**
     * The "0" is a hint, not a default: the field's value stays empty until the user types.
     */
    val votePlaceholder: @Composable () -> Unit = {
        Text("0")
    }

    val saveVoteLabel: @Composable RowScope.() -> Unit = {
        Text("Save")
    }

    val cancelVoteLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val addVoteLabel: @Composable RowScope.() -> Unit = {
        Text("Add vote")
    }

    val checkStatusLabel: @Composable RowScope.() -> Unit = {
        Text("Check status")
    }
}
