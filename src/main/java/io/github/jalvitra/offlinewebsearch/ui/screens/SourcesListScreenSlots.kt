package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

// SKELETON
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {}
internal val deleteSourceDialogTitle: @Composable () -> Unit = {}
internal val addSourceDialogConfirmButton: @Composable () -> Unit = {}
internal val addDialogDismissLabel: @Composable RowScope.() -> Unit = {}
internal val addSourceDialogTitle: @Composable () -> Unit = {}
internal val addRssCardContent: @Composable ColumnScope.() -> Unit = {}
internal val addEmailCardContent: @Composable ColumnScope.() -> Unit = {}
internal val refetchWithoutErrorsButtonLabel: @Composable RowScope.() -> Unit = {}
internal val refetchCancelButtonLabel: @Composable RowScope.() -> Unit = {}
internal val refreshDialogTitle: @Composable () -> Unit = {}
internal val refreshFabIcon: @Composable () -> Unit = {}
internal val addFabIcon: @Composable () -> Unit = {}
internal val scrollToTopFabIcon: @Composable () -> Unit = {}

suspend fun scrollListAfterQueryChange(listState: LazyListState) {}
suspend fun scrollListAfterSearch(listState: LazyListState) {}
suspend fun scrollListAfterClearSearch(listState: LazyListState) {}
suspend fun scrollListAfterFilterChange(listState: LazyListState) {}
suspend fun scrollListToTop(listState: LazyListState) {}
