/*
 * Holds fixed composable pieces for the sources screen: button labels, titles, toolbar icons, and
 * list rows for the read-only, loading and empty states. Each is a val made once with the object,
 * so callers reuse the same lambda instance. None keeps state; only the read-only notice depends
 * on another member.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the sources screen.
object ComposableSingletonsSourcesScreen {
  /**
   * The RowScope receiver matches slots that lay out content in a row, such as button content, so
   * this can be passed there directly.
   */
  internal val deleteLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Delete"
    )
  }

  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Cancel"
    )
  }

  internal val sourcesTitle: @Composable () -> Unit = {
    Text(
      text = "Sources"
    )
  }

  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.ArrowBack,
      contentDescription = "Back"
    )
  }

  internal val addSourceIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Add,
      contentDescription = "Add Source"
    )
  }

  /**
   * The LazyItemScope receiver lets this go straight into a lazy list item. readOnlyNoticeText is
   * read only when the lambda runs, after the object is fully initialized; reading it in a field
   * initializer would see null, since it is declared below.
   */
  internal val readOnlyNotice: @Composable LazyItemScope.() -> Unit = {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.errorContainer,
        content = ComposableSingletonsSourcesScreen.readOnlyNoticeText
    )
  }

  /**
   * Padding sits on the text, so the error-colored surface extends 16 dp around the message.
   */
  internal val readOnlyNoticeText: @Composable () -> Unit = {
    Text(
        text = "Database is read-only. Editing is disabled.",
        modifier = Modifier.padding(
          16.dp
        ),
        color = MaterialTheme.colorScheme.onErrorContainer
    )
  }

  /**
   * Shares the 64 dp top offset of the empty-state text, so both states appear at the same height.
   */
  internal val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth().padding(top =
            64.dp),
        contentAlignment = Alignment.Center
    ) {
      CircularProgressIndicator()
    }
  }

  internal val noMatchingSourcesText: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "No matching sources found.",
        modifier = Modifier.fillMaxWidth().padding(top =
            64.dp),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  /**
   * Tinted with the primary color, unlike the other icons here, which keep the default tint.
   */
  internal val editSourceIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = "Edit Source",
        tint = MaterialTheme.colorScheme.primary
    )
  }

  internal val deleteSourceTitle: @Composable () -> Unit = {
    Text(
      text = "Delete Source"
    )
  }
}
