/*
 * Extends LazyListScope so a lazy list emits one SourceItemRow per Source, with its callbacks
 * bound to that row's source.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.github.jalvitra.offlinewebsearch.data.repositories.Source

/** Adds one row per source, each followed by a small spacer. */
internal fun LazyListScope.sourceItems(
    items: List<Source>,
    isEditable: Boolean,
    onNavigateToSource: (Source) -> Unit,
    onNavigateToEditSource: (Source) -> Unit,
    sourceToDelete: MutableState<Source?>,
) {
    // Each row's three lambdas capture its own source; the first two forward to the navigation
    // callbacks, while the third only stores the source in sourceToDelete, leaving any deletion to
    // code that reads that state.
    items(items) { source ->
        SourceItemRow(
            source,
            isEditable,
            { onNavigateToSource(source) },
            { onNavigateToEditSource(source) },
            { sourceToDelete.value = source },
        )
        // The spacer sits inside the item lambda, so every row, including the last, is followed by
        // an 8 dp gap.
        Spacer(Modifier.height(8.dp))
    }
}
