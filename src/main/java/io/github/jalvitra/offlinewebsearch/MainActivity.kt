/*
 * Hosts the whole Compose UI in one activity: it sets up AppConfigManager, shows a startup wizard
 * while the config is not initialized, and joins a bottom navigation bar to a NavHost of screen
 * routes. Routes carry no arguments. Instead, one shared SearchViewModel holds the selected entry,
 * source, database URL and state, and preview URL. Each caller sets the field and then navigates,
 * and the destination reads it back, so that order must be kept. On every resume,
 * refreshOutdatedSources runs on an IO coroutine, and every switch of active database goes through
 * handleDatabaseChange.
 */
package io.github.jalvitra.offlinewebsearch

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.DatabaseStatus
import io.github.jalvitra.offlinewebsearch.data.OrderBy
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.ui.SearchFilter
import io.github.jalvitra.offlinewebsearch.ui.SearchViewModel
import io.github.jalvitra.offlinewebsearch.ui.components.StartupWizardDialog
import io.github.jalvitra.offlinewebsearch.ui.screens.AboutScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.AppLoggingScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.DatabasePreselectedListScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.DatabaseScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.DatabasesScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.EntryDetailScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.EntryEditScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.EntryListScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.OptionsAdvancedScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.OptionsScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.ReadLaterScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.SourceEditScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.SourceScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.SourceUrlEditPreviewScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.SourcesListScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.UrlLinkCheckerScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.UrlPreviewScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.UrlStatusScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.VisitedEntriesScreen
import io.github.jalvitra.offlinewebsearch.ui.theme.OfflineWebSearchTheme
import kotlinx.coroutines.launch

/**
 * Single activity whose onCreate builds the entire navigation graph inside setContent; every
 * screen transition in the app happens through the navController created there.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before enableEdgeToEdge and setContent, so the manager is set up before any
        // composable below collects AppConfigManager.config.
        AppConfigManager.initialize(this)
        enableEdgeToEdge()
        setContent {
            // viewModel() here resolves against the activity as owner, and every destination
            // lambda below captures this one instance rather than asking for its own, which is
            // what lets a selection made on one screen be read on the next.
            val searchViewModel: SearchViewModel = viewModel()
            val context = LocalContext.current

            // Refresh in the background each time the activity is resumed
            val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
            // Keyed on lifecycleOwner, so the observer is added once per owner; onDispose removes
            // it, so a new owner never leaves a second observer attached to the old lifecycle.
            androidx.compose.runtime.DisposableEffect(lifecycleOwner) {
                // Observers added to a lifecycle also receive ON_RESUME on the first resume after
                // launch, not only when the app returns from the background, so the refresh runs
                // at startup too.
                val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
                    if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME) {
                        // A fresh CoroutineScope is made for every resume and is tied to neither
                        // the activity nor the composition, so the refresh keeps running after
                        // pause or dispose, and two quick resumes start two refreshes side by
                        // side.
                        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                            refreshOutdatedSources(context, searchViewModel)
                        }
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }

            OfflineWebSearchTheme {
                // collectAsState makes this block recompose whenever the config flow emits, so the
                // wizard disappears as soon as isInitialized() turns true; the scaffold below is
                // composed either way, underneath the dialog.
                val config by AppConfigManager.config.collectAsState()
                if (!config.isInitialized()) {
                    StartupWizardDialog()
                }
                val navController = rememberNavController()
                // Only these three routes get bottom-bar items; every other destination is reached
                // only through navigate calls from inside a screen.
                val items = listOf(Screen.Home, Screen.Sources, Screen.Options)
                Scaffold(modifier = Modifier.fillMaxSize(), bottomBar = {
                    NavigationBar {
                        // Reading the back stack entry as state recomposes the bar after every
                        // navigation. An item counts as selected when any destination in the
                        // current hierarchy has its route; on Detail, for example, no item is
                        // highlighted.
                        val navBackStackEntry by navController.currentBackStackEntryAsState()
                        val currentDestination = navBackStackEntry?.destination
                        items.forEach { screen ->
                            NavigationBarItem(icon = { Icon(screen.icon, contentDescription = null) }, label = { Text(screen.label) }, selected = currentDestination?.hierarchy?.any { it.route == screen.route } == true, onClick = {
                                navController.navigate(screen.route) {
                                    // Popping to the start destination with saveState, plus
                                    // launchSingleTop and restoreState, keeps tab switches from
                                    // piling up entries. Tapping Sources while on Detail, for
                                    // example, saves the Home stack (Home, Detail) and restores
                                    // the Sources stack as it was last left.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            })
                        }
                    }
                }) { innerPadding ->
                    NavHost(
                        navController = navController,
                        startDestination = Screen.Home.route,
                        modifier = Modifier.padding(innerPadding)
                    ) {
                        // Opening an entry stores it in selectedEntry before navigating, because
                        // the Detail route renders nothing while that field is null.
                        composable(Screen.Home.route) { EntryListScreen(
                            viewModel = searchViewModel,
                            onNavigateToDetail = { 
                                searchViewModel.selectedEntry = it
                                navController.navigate(Screen.Detail.route) 
                            },
                            onNavigateToAddEntry = { navController.navigate(Screen.EntryAdd.route) },
                            onNavigateToVisited = { navController.navigate(Screen.Visited.route) },
                            onNavigateToReadLater = { navController.navigate(Screen.ReadLater.route) }
                        ) }
                        // The visited list reuses the same set-then-navigate path into Detail;
                        // back pops only this screen.
                        composable(Screen.Visited.route) {
                            VisitedEntriesScreen(
                                onEntryClick = {
                                    searchViewModel.selectedEntry = it
                                    navController.navigate(Screen.Detail.route)
                                },
                                onBack = { navController.popBackStack() }
                            )
                        }
                        // Same pattern as Visited: the clicked entry becomes selectedEntry, then
                        // Detail is pushed.
                        composable(Screen.ReadLater.route) {
                            ReadLaterScreen(
                                onEntryClick = {
                                    searchViewModel.selectedEntry = it
                                    navController.navigate(Screen.Detail.route)
                                },
                                onBack = { navController.popBackStack() }
                            )
                        }
                        // Both the view and edit callbacks write selectedSource before navigating,
                        // since SourceDetail and SourceEdit read only that field.
                        composable(Screen.Sources.route) { SourcesListScreen(
                            onNavigateToSource = { source -> 
                                searchViewModel.selectedSource = source
                                navController.navigate(Screen.SourceDetail.route) 
                            },
                            onNavigateToEditSource = { source ->
                                searchViewModel.selectedSource = source
                                navController.navigate(Screen.SourceEdit.route)
                            },
                            onNavigateToAddSource = { navController.navigate(Screen.SourceUrlEditPreview.route) }
                        ) }
                        // Shows nothing if selectedSource is null. onViewEntries builds a raw
                        // filter string: a non-null, non-zero id gives source_id = '42', and
                        // otherwise the URL is quoted, so a URL containing O'Brien becomes
                        // source_url = '...O''Brien...'. It then searches and pops back to Home,
                        // keeping Home on the stack.
                        composable(Screen.SourceDetail.route) {
                            val context = LocalContext.current
                            val scope = rememberCoroutineScope()
                            val currentConfig by AppConfigManager.config.collectAsState()
                            // Callbacks inside capture this source value; onUpdateSource replaces
                            // selectedSource, which recomposes this destination with the new
                            // object.
                            searchViewModel.selectedSource?.let { source ->
                                SourceScreen(
                                    source = source,
                                    onEditClick = { navController.navigate(Screen.SourceEdit.route) },
                                    onToggleUpdate = { enabled ->
                                        source.id?.let { id ->
                                            scope.launch {
                                                // currentConfig is the snapshot collected at the
                                                // last recomposition, handed over together with
                                                // navController so the called code can use both.
                                                updateSourceState(context, id, enabled, navController, currentConfig)
                                            }
                                        }
                                    },
                                    onViewEntries = { src ->
                                        val query = if (src.id != null && src.id != 0L) "source_id = '${src.id}'" else "source_url = '${quoteSqlText(src.url)}'"
                                        searchViewModel.setSearchQuery(query)
                                        searchViewModel.performSearch(context)
                                        navController.popBackStack(Screen.Home.route, inclusive = false)
                                    },
                                    onRefreshClick = { 
                                        searchViewModel.refreshPage(context)
                                    },
                                    onUpdateSource = { updatedSource ->
                                        searchViewModel.selectedSource = updatedSource
                                    },
                                    onNavigateBack = { navController.popBackStack() }
                                )
                            }
                        }
                        // On save, the updated source is written back before popping, so the
                        // SourceDetail entry underneath shows the edited values when it resumes.
                        composable(Screen.SourceEdit.route) {
                            searchViewModel.selectedSource?.let { source ->
                                SourceEditScreen(source, onSave = { updated ->
                                    searchViewModel.selectedSource = updated
                                    navController.popBackStack() 
                                }, onBack = { navController.popBackStack() })
                            }
                        }
                        // A newly added source becomes selectedSource, but the pop returns to the
                        // sources list rather than opening the source's detail.
                        composable(Screen.SourceUrlEditPreview.route) {
                            SourceUrlEditPreviewScreen(
                                onSourceAdded = { newSource ->
                                    searchViewModel.selectedSource = newSource
                                    navController.popBackStack()
                                },
                                onCancel = {
                                    navController.popBackStack()
                                }
                            )
                        }
                        // A database click stores both URL and state, because DatabaseDetail reads
                        // them from the view model rather than from the route.
                        composable(Screen.Databases.route) {
                            DatabasesScreen(
                                onDatabaseClick = { url, state ->
                                    searchViewModel.selectedDatabaseUrl = url
                                    searchViewModel.selectedDatabaseState = state
                                    navController.navigate(Screen.DatabaseDetail.route)
                                },
                                onActiveDbChange = { url ->
                                    handleDatabaseChange(url, searchViewModel, navController)
                                }
                            )
                        }
                        // A null URL stands for the database with no URL. With nothing selected
                        // either, a fixed DatabaseState built right here is shown instead.
                        composable(Screen.DatabaseDetail.route) {
                            val url = searchViewModel.selectedDatabaseUrl
                            val currentConfig by AppConfigManager.config.collectAsState()
                            val state = if (url == null) {
                                // Used only when no URL and no stored state exist, so the detail
                                // screen still has something to render in that case.
                                searchViewModel.selectedDatabaseState ?: DatabaseState("", "places_0.json", null, DatabaseStatus.READY, 1.0f, null, 0, true, null, null)
                            } else {
                                // For a real URL, the live entry in config.databases wins over the
                                // stored snapshot, so status changes made by the config manager
                                // appear here. The snapshot is used only when config has no entry
                                // for that URL.
                                currentConfig.databases[url] ?: searchViewModel.selectedDatabaseState
                            }
                            // If both lookups come back null, the destination shows nothing.
                            if (state != null) {
                                // Per-database settings are used when present for this URL;
                                // otherwise, and always for a null URL, defaultDbConfig applies.
                                val dbConfig = url?.let { currentConfig.dbConfigs[it] } ?: currentConfig.defaultDbConfig
                                // The null URL counts as active exactly when activeDatabase is
                                // null, which matches handleDatabaseChange(null) clearing the
                                // active database.
                                val isActive = if (url == null) {
                                    currentConfig.activeDatabase == null
                                } else {
                                    currentConfig.activeDatabase == url
                                }
                                DatabaseScreen(
                                    url = url,
                                    state = state,
                                    dbConfig = dbConfig,
                                    isActive = isActive,
                                    onBack = { navController.popBackStack() },
                                    onSetActive = { handleDatabaseChange(url, searchViewModel, navController) }
                                )
                            }
                        }
                        // Static screen; back simply pops it.
                        composable(Screen.About.route) {
                            AboutScreen(onNavigateBack = { navController.popBackStack() })
                        }
                        // Options offers two ways to reach a database: the full list, or a direct
                        // jump that stores URL and state just as the Databases screen does.
                        composable(Screen.Options.route) {
                            OptionsScreen(
                                onDatabasesClick = { navController.navigate(Screen.Databases.route) },
                                onNavigateToDb = { url, state ->
                                    searchViewModel.selectedDatabaseUrl = url
                                    searchViewModel.selectedDatabaseState = state
                                    navController.navigate(Screen.DatabaseDetail.route)
                                },
                                onPreselectedDbClick = { navController.navigate(Screen.DatabasePreselectedList.route) },
                                onAboutClick = { navController.navigate(Screen.About.route) },
                                onLoggingClick = { navController.navigate(Screen.AppLogging.route) },
                                onAdvancedClick = { navController.navigate(Screen.OptionsAdvanced.route) },
                                onLinkCheckerClick = { navController.navigate(Screen.LinkChecker.route) },
                                onActiveDbChange = { url -> handleDatabaseChange(url, searchViewModel, navController) }
                            )
                        }
                        // Logging screen; pops on back.
                        composable(Screen.AppLogging.route) {
                            AppLoggingScreen(onNavigateBack = { navController.popBackStack() })
                        }
                        // Advanced options screen; pops on back.
                        composable(Screen.OptionsAdvanced.route) {
                            OptionsAdvancedScreen(onNavigateBack = { navController.popBackStack() })
                        }
                        // Once a preselected database finishes downloading, its refresh is started
                        // in the background and the list is popped right away, without waiting for
                        // that work.
                        composable(Screen.DatabasePreselectedList.route) {
                            val context = LocalContext.current
                            DatabasePreselectedListScreen(
                                onDownloaded = { url ->
                                    AppConfigManager.refreshDatabaseInBackground(context, url)
                                    navController.popBackStack()
                                },
                                onBack = { navController.popBackStack() }
                            )
                        }
                        // Shows nothing if selectedEntry is null. Callbacks capture the entry as
                        // it was at composition, while onToggleReadLater reads selectedEntry at
                        // the moment it is called.
                        composable(Screen.Detail.route) {
                            val context = LocalContext.current
                            searchViewModel.selectedEntry?.let { entry ->
                                val currentEntry = searchViewModel.selectedEntry ?: entry
                                // onDeleteClick clears the selection and pops only if the callback
                                // reports true; a failed delete leaves the user on this screen.
                                // onTagClick searches with a LIKE pattern, so tag kid's becomes
                                // tag LIKE '%kid''s%', and then returns to Home.
                                EntryDetailScreen(
                                    entry = currentEntry,
                                    onUrlClick = { fullUrl ->
                                        searchViewModel.previewUrl = fullUrl
                                        navController.navigate(Screen.LinkPreview.route)
                                    },
                                    onEditClick = { navController.navigate(Screen.Edit.route) },
                                    onDeleteClick = {
                                        searchViewModel.deleteEntry(context, entry) { deleted ->
                                            if (deleted) { searchViewModel.selectedEntry = null; navController.popBackStack() } 
                                        }
                                    },
                                    onTagClick = { tag ->
                                        searchViewModel.setSearchQuery("tag LIKE '%${quoteSqlText(tag)}%'")
                                        searchViewModel.performSearch(context)
                                        navController.popBackStack(Screen.Home.route, inclusive = false)
                                    },
                                    onRecordVisit = {
                                        searchViewModel.recordVisit(context, entry)
                                    },
                                    onNavigateToEntry = { targetEntry ->
                                        searchViewModel.selectedEntry = targetEntry
                                    },
                                    onViewEntries = { source ->
                                        searchViewModel.selectedSource = source
                                        navController.navigate(Screen.SourceDetail.route)
                                    },
                                    onToggleReadLater = { isSaved ->
                                        searchViewModel.selectedEntry?.let { e ->
                                            searchViewModel.updateEntryBookmarked(e, isSaved)
                                        }
                                        if (searchViewModel.isFilterReadLater) {
                                            // Saving or unsaving changes which entries belong in
                                            // the read-later list, so the page is reloaded only
                                            // while that filter is active.
                                            searchViewModel.refreshPage(context)
                                        }
                                    },
                                    onNavigateBack = { 
                                        val currentConfig = AppConfigManager.config.value
                                        if (searchViewModel.isFilterVisits || 
                                            (searchViewModel.activeFilter == SearchFilter.None && currentConfig.dbconfig.orderBy == OrderBy.PAGE_RATING_VISITS_DESC)) {
                                            // Visiting an entry can change the visits list, or the
                                            // order under PAGE_RATING_VISITS_DESC with no filter,
                                            // so only those two cases reload when leaving Detail.
                                            // Every other list is left as it was.
                                            searchViewModel.refreshPage(context)
                                        }
                                        navController.popBackStack() 
                                    }
                                )
                            }
                        }
                        // The edited entry replaces selectedEntry before the pop, so Detail
                        // underneath shows the saved values, and the search page is reloaded to
                        // match.
                        composable(Screen.Edit.route) {
                            val context = LocalContext.current
                            searchViewModel.selectedEntry?.let { entry ->
                                EntryEditScreen(entry, onSave = {
                                    searchViewModel.selectedEntry = it
                                    searchViewModel.refreshPage(context)
                                    navController.popBackStack()
                                }, onBack = { navController.popBackStack() })
                            }
                        }
                        // Adding starts from a blank Entry() and leaves selectedEntry untouched;
                        // after saving, only the list is reloaded.
                        composable(Screen.EntryAdd.route) {
                            val context = LocalContext.current
                            EntryEditScreen(Entry(), onSave = {
                                searchViewModel.refreshPage(context)
                                navController.popBackStack()
                            }, onBack = { navController.popBackStack() })
                        }
                        // Reads the URL stored by Detail's onUrlClick. The preview button stores
                        // the same URL again before pushing LinkData, which reads the same field.
                        composable(Screen.LinkPreview.route) {
                            searchViewModel.previewUrl?.let { url ->
                                UrlStatusScreen(
                                    url = url,
                                    onPreviewClick = { 
                                        searchViewModel.previewUrl = url
                                        navController.navigate(Screen.LinkData.route) 
                                    },
                                    onBack = { navController.popBackStack() }
                                )
                            }
                        }
                        // From the preview, a linked entry can be opened, which pushes another
                        // Detail on top of the existing stack.
                        composable(Screen.LinkData.route) {
                            searchViewModel.previewUrl?.let { url ->
                                UrlPreviewScreen(
                                    url = url,
                                    onBack = { navController.popBackStack() },
                                    onNavigateToEntry = { linkedEntry ->
                                        searchViewModel.selectedEntry = linkedEntry
                                        navController.navigate(Screen.Detail.route)
                                    }
                                )
                            }
                        }
                        // The checker starts with an empty URL field; an entry found from it opens
                        // in Detail through selectedEntry.
                        composable(Screen.LinkChecker.route) {
                            UrlLinkCheckerScreen(
                                initialUrl = "",
                                onBack = { navController.popBackStack() },
                                onNavigateToEntry = { entry ->
                                    searchViewModel.selectedEntry = entry
                                    navController.navigate(Screen.Detail.route)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the new active database to the config first and then resets the shared view model. A
     * null URL clears the active database, which DatabaseDetail treats as the database with no URL
     * being active.
     */
    fun handleDatabaseChange(databaseUrl: String?, searchViewModel: SearchViewModel, navController: NavController? = null) {
        AppConfigManager.setActiveDatabase(databaseUrl)
        searchViewModel.resetToDefaults()
    }

    /**
     * Doubles every single quote so the value can sit inside a '...' literal in the filter strings
     * above, turning it's into it''s; no other character is changed.
     */
    private fun quoteSqlText(value: String): String = value.replace("'", "''")
}
