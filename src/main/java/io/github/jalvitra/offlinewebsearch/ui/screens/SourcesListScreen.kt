/*
 * Shows the list of sources over the shared view model, with search, delete, add and refetch
 * actions layered on top as dialogs and floating buttons. Write access comes from the global
 * config flow: when the active database is read-only or absent, the search bar and add button
 * disappear. Dialog visibility lives in local remembered state, and each dialog clears its own
 * flag before it navigates or calls the view model. Search, filter and scroll-to-top actions call
 * the view model first and then launch a list scroll in the screen's coroutine scope.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.ui.SOURCE_FILTER_OPTIONS
import io.github.jalvitra.offlinewebsearch.ui.SourcesViewModel
import io.github.jalvitra.offlinewebsearch.ui.components.SearchContainer
import io.github.jalvitra.offlinewebsearch.ui.components.SourcesContainer
import kotlinx.coroutines.launch

@Composable
fun SourcesListScreen(
    viewModel: SourcesViewModel = viewModel(),
    onNavigateToSource: (Source) -> Unit,
    onNavigateToEditSource: (Source) -> Unit,
    onNavigateToAddSource: (() -> Unit)? = null,
    onNavigateToAddRssSource: (() -> Unit)? = null,
    onNavigateToAddEmailSource: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    onRefreshSuccess: (() -> Unit)? = null
) {
    // Captured once per composition and passed into every view model call and Toast, so those
    // calls run against the hosting context.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Collecting the config flow as state recomposes the screen whenever the config emits, which
    // keeps write access and the active database current.
    val config by AppConfigManager.config.collectAsState()
    val activeDatabaseState = config.activeDatabaseState
    // A missing database state counts as read-only: null falls back to true, which negates to
    // false, so nothing can be written until a database is active.
    val isWriteable = !(activeDatabaseState?.isReadOnly ?: true)
    // The list state comes from the view model rather than being remembered here, so the scroll
    // position outlives this composable.
    val listState = viewModel.listState
    
    // Keyed on Unit, this runs only when the screen enters composition, not on each recomposition;
    // loadDataIfNeeded decides whether any work is due.
    LaunchedEffect(Unit) {
        viewModel.loadDataIfNeeded(context)
    }

    // A non-null value doubles as the "delete dialog open" flag and the target of the delete.
    var sourceToDelete by remember { mutableStateOf<Source?>(null) }
    // Reset to false every time the delete dialog closes, so each new dialog starts with entries
    // kept.
    var deleteAlsoEntries by remember { mutableStateOf(false) }
    var showAddSourceDialog by remember { mutableStateOf(false) }
    // Opened only from the refresh button, and only when some sources have errors.
    var showErrorsRefetchDialog by remember { mutableStateOf(false) }

    // Delete confirmation dialog
    if (sourceToDelete != null) {
        // Read once into a local so the dialog text uses one fixed source for this composition.
        val source = sourceToDelete!!
        AlertDialog(
            onDismissRequest = { sourceToDelete = null; deleteAlsoEntries = false },
            confirmButton = {
                Button(
                    onClick = {
                        val selectedSource = sourceToDelete
                        val deleteEntries = deleteAlsoEntries
                        sourceToDelete = null
                        deleteAlsoEntries = false
                        selectedSource?.id?.let { id ->
                            viewModel.deleteSource(context, id, deleteEntries) { success, error ->
                                if (success) {
                                    // The callback receives a success flag and an optional error,
                                    // and the user sees a Toast either way.
                                    Toast.makeText(context, "Source deleted", Toast.LENGTH_SHORT).show()
                                } else {
                                    // A null error falls back to a generic message, shown with the
                                    // longer duration.
                                    Toast.makeText(context, error ?: "Failed to delete source", Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error
                    )
                ) {
                    // The confirm button copies the chosen source and the checkbox value into
                    // locals before resetting both, so the delete uses the choices made at click
                    // time even though the dialog is already closing; a source with a null id is
                    // not deleted and shows no Toast.
                    deleteButtonLabel()
                }
            },
            dismissButton = {
                TextButton(onClick = { sourceToDelete = null; deleteAlsoEntries = false }) {
                    cancelButtonLabel()
                }
            },
            title = {
                deleteSourceDialogTitle()
            },
            text = {
                Column {
                    // A blank title, including one made only of spaces, is shown as Untitled so
                    // the question never quotes an empty name.
                    Text("Are you sure you want to delete source '${if (source.title.isBlank()) "Untitled" else source.title}'?")
                    Spacer(modifier = Modifier.height(12.dp))
                    // The whole row toggles the flag, so a tap on the label works like a tap on
                    // the checkbox.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { deleteAlsoEntries = !deleteAlsoEntries }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(
                            checked = deleteAlsoEntries,
                            onCheckedChange = { deleteAlsoEntries = it }
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Also delete all entries from this source",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        )
    }

    // Zero content insets and no bars mean innerPadding adds no space around the list.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize()) {
            // The list draws the view model's already filtered sources; search and filter changes
            // reach it only through the view model.
            SourcesContainer(
                isLoading = viewModel.isLoading,
                sources = viewModel.filteredSources,
                activeSearchQuery = viewModel.activeSearchQuery,
                isWriteable = isWriteable,
                activeDatabaseState = activeDatabaseState,
                config = config,
                isRefreshingAll = viewModel.isRefreshingAll,
                listState = listState,
                searchBar = if (isWriteable) {
                    {
                        // The search bar is built only when the database is writeable; in
                        // read-only mode the container gets null.
                        SearchContainer(
                            searchQuery = viewModel.searchQuery,
                            onSearchQueryChange = { 
                                viewModel.searchQuery = it
                                if (it.isEmpty() && viewModel.activeSearchQuery.isNotEmpty()) {
                                    // Typing alone never searches; only when the text becomes
                                    // empty while a search is active is that search cleared. For
                                    // example, with "rss" active, deleting the last character
                                    // gives "" and triggers clearSearch plus a scroll.
                                    viewModel.clearSearch(context)
                                    coroutineScope.launch {
                                        scrollListAfterQueryChange(listState)
                                    }
                                }
                            },
                            onSearch = { 
                                viewModel.performSearch(context)
                                coroutineScope.launch {
                                    // Each search-related scroll is launched after its view model
                                    // call, so the scroll follows the change in the list.
                                    scrollListAfterSearch(listState)
                                }
                            },
                            onClearSearch = { 
                                viewModel.clearSearch(context)
                                coroutineScope.launch {
                                    // The clear button always clears, even when no search is
                                    // active, unlike the empty-text path above.
                                    scrollListAfterClearSearch(listState)
                                }
                            },
                            isSearchEnabled = viewModel.isSearchButtonEnabled,
                            availableFilters = SOURCE_FILTER_OPTIONS,
                            activeFilterKey = viewModel.activeFilterKey,
                            onFilterRemove = {
                                viewModel.setFilter(it, context)
                                coroutineScope.launch {
                                    // Removing a filter hands its key to setFilter, and the list
                                    // then scrolls.
                                    scrollListAfterFilterChange(listState)
                                }
                            },
                            modifier = Modifier.padding(vertical = 8.dp)
                        )
                    }
                } else null,
                onRefresh = { viewModel.loadSources(context) },
                onNavigateToSource = onNavigateToSource,
                onNavigateToEditSource = onNavigateToEditSource,
                onDeleteRequest = { sourceToDelete = it },
                modifier = Modifier.fillMaxSize()
            )

            // Adding needs both write access and at least one add callback; with all three null
            // the add button stays hidden even when writeable.
            val canAddSource = isWriteable && (onNavigateToAddSource != null || onNavigateToAddRssSource != null || onNavigateToAddEmailSource != null)
            // derivedStateOf makes this read recompose only when the boolean flips, not on every
            // scroll pixel. Index 0 with offset 0 gives false; index 0 with offset 5 gives true.
            val showScrollToTopBtn by remember {
                derivedStateOf {
                    listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0
                }
            }
            
            // Each card closes the dialog before it navigates, so the dialog is not left showing
            // behind the next screen.
            if (showAddSourceDialog) {
                AlertDialog(
                    onDismissRequest = { showAddSourceDialog = false },
                    confirmButton = {
                        addSourceDialogConfirmButton()
                    },
                    dismissButton = {
                        TextButton(onClick = { showAddSourceDialog = false }) {
                            addDialogDismissLabel()
                        }
                    },
                    title = {
                        addSourceDialogTitle()
                    },
                    text = {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Text(
                                text = "What kind of source would you like to add?",
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            // The RSS card prefers the RSS callback and falls back to the generic
                            // add callback when the RSS one is null.
                            OutlinedCard(
                                onClick = { 
                                    showAddSourceDialog = false
                                    if (onNavigateToAddRssSource != null) onNavigateToAddRssSource.invoke()
                                    else onNavigateToAddSource?.invoke()
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                addRssCardContent()
                            }
                            // With a null email callback, tapping this card only closes the
                            // dialog.
                            OutlinedCard(
                                onClick = { 
                                    showAddSourceDialog = false
                                    onNavigateToAddEmailSource?.invoke() 
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                addEmailCardContent()
                            }
                        }
                    }
                )
            }

            // Passing true to refreshAll refetches the errored sources as well; false leaves them
            // out. The labels and text change with whether outdated sources also exist.
            if (showErrorsRefetchDialog) {
                AlertDialog(
                    onDismissRequest = { showErrorsRefetchDialog = false },
                    confirmButton = {
                        Button(onClick = {
                            showErrorsRefetchDialog = false
                            viewModel.refreshAll(context, true) { msg ->
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            }
                        }) {
                            // With outdated sources the confirm button refetches everything,
                            // errored sources included; with none, only the errored sources need
                            // refetching.
                            Text(if (viewModel.hasOutdatedSources) "Refetch All" else "Refetch")
                        }
                    },
                    dismissButton = {
                        if (viewModel.hasOutdatedSources) {
                            // This option refetches only the outdated sources and skips the
                            // errored ones.
                            TextButton(onClick = {
                                showErrorsRefetchDialog = false
                                viewModel.refreshAll(context, false) { msg ->
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                                }
                            }) {
                                refetchWithoutErrorsButtonLabel()
                            }
                        } else {
                            // When no sources are outdated, the only other choice is to cancel
                            // without refetching.
                            TextButton(onClick = { showErrorsRefetchDialog = false }) {
                                refetchCancelButtonLabel()
                            }
                        }
                    },
                    title = {
                        refreshDialogTitle()
                    },
                    text = {
                        Text(
                            if (viewModel.hasOutdatedSources) {
                                "Some sources encountered errors previously. Do you want to refetch sources with errors as well?"
                            } else {
                                "Some sources encountered errors previously. Do you want to refetch them now?"
                            }
                        )
                    }
                )
            }

            // The buttons are pinned to the bottom-right corner and stack in order: refresh, then
            // add, then scroll-to-top.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.End
            ) {
                // The refresh button shows only when something needs refetching and no full
                // refresh is running, so it disappears while one runs.
                if ((viewModel.hasOutdatedSources || viewModel.hasSourceErrors) && !viewModel.isRefreshingAll) {
                    FloatingActionButton(
                        onClick = {
                            if (!viewModel.isRefreshingAll) {
                                // Errors route through the confirmation dialog; outdated-only
                                // sources refresh right away without errored ones. The
                                // isRefreshingAll check inside onClick guards against a click that
                                // lands before the button leaves composition.
                                if (viewModel.hasSourceErrors) {
                                    showErrorsRefetchDialog = true
                                } else {
                                    viewModel.refreshAll(context, false) { msg ->
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        },
                        containerColor = MaterialTheme.colorScheme.secondaryContainer,
                        contentColor = MaterialTheme.colorScheme.onSecondaryContainer
                    ) {
                        // Each refresh path reports its result as a short Toast with the message
                        // from the view model.
                        refreshFabIcon()
                    }
                }

                // Shown only when canAddSource is true, so a read-only database never offers to
                // add a source.
                if (canAddSource) {
                    FloatingActionButton(
                        onClick = { showAddSourceDialog = true },
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    ) {
                        addFabIcon()
                    }
                }

                // Fades in once the list leaves its top position and fades out when it returns.
                AnimatedVisibility(
                    visible = showScrollToTopBtn,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    FloatingActionButton(
                        onClick = {
                            coroutineScope.launch {
                                // The scroll is launched in the screen's coroutine scope rather
                                // than run directly in the click handler.
                                scrollListToTop(listState)
                            }
                        },
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                    ) {
                        scrollToTopFabIcon()
                    }
                }
            }
        }
    }
}
