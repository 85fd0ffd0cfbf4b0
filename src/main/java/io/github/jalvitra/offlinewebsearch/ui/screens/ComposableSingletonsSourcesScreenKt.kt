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
object `ComposableSingletons$SourcesScreenKt` {
  /**
   * The RowScope receiver lets this label fill a slot that lays out its content in a row.
   */
  internal val `lambda$-354212539`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Delete"
    )
  }

  internal val `lambda$767514900`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Cancel"
    )
  }

  internal val `lambda$523699592`: @Composable () -> Unit = {
    Text(
      text = "Sources"
    )
  }

  /**
   * Accessibility services read the contentDescription aloud, so it should stay meaningful.
   */
  internal val `lambda$-1369074493`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.ArrowBack,
      contentDescription = "Back"
    )
  }

  internal val `lambda$233703962`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Add,
      contentDescription = "Add Source"
    )
  }

  /**
   * Shown as a list item. Its text comes from the lambda below, whose onErrorContainer colour is
   * the matching foreground for this errorContainer background.
   */
  internal val `lambda$41615130`: @Composable LazyItemScope.() -> Unit = {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.errorContainer,
        content = `ComposableSingletons$SourcesScreenKt`.`lambda$698541279`
    )
  }

  /**
   * Keep this colour paired with the errorContainer surface that hosts this text, or the text
   * loses contrast.
   */
  internal val `lambda$698541279`: @Composable () -> Unit = {
    Text(
        text = "Database is read-only. Editing is disabled.",
        modifier = Modifier.padding(
          16.dp
        ),
        color = MaterialTheme.colorScheme.onErrorContainer
    )
  }

  /**
   * The 64 dp top padding matches the empty-state text, so loading and empty states appear at the
   * same height.
   */
  internal val `lambda$173419846`: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth().padding(top =
            64.dp),
        contentAlignment = Alignment.Center
    ) {
      CircularProgressIndicator()
    }
  }

  internal val `lambda$-50628546`: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "No matching sources found.",
        modifier = Modifier.fillMaxWidth().padding(top =
            64.dp),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  internal val `lambda$-663463560`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = "Edit Source",
        tint = MaterialTheme.colorScheme.primary
    )
  }

  internal val `lambda$-1147268007`: @Composable () -> Unit = {
    Text(
      text = "Delete Source"
    )
  }
}
