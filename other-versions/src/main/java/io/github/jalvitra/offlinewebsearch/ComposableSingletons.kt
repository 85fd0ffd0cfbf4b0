/*
 * Builds the main activity's whole UI: one shared SearchViewModel, a themed Scaffold with a bottom
 * bar for three top-level screens, and a NavHost that maps each route to its screen. Routes carry
 * no arguments. Instead, a screen writes the item it hands over into a view-model field
 * (selectedEntry, selectedSource, selectedDatabaseUrl and selectedDatabaseState, or previewUrl)
 * and only then navigates. The destination reads that field back and draws nothing while it is
 * null, so the order "set field, then navigate" must be kept. The database detail route also
 * observes AppConfigManager.config, so it redraws whenever the stored configuration changes.
 */
package io.github.jalvitra.offlinewebsearch

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.DatabaseStatus
import io.github.jalvitra.offlinewebsearch.data.Entry
import io.github.jalvitra.offlinewebsearch.data.Source
import io.github.jalvitra.offlinewebsearch.ui.SearchViewModel
import io.github.jalvitra.offlinewebsearch.ui.screens.AboutScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.DatabaseScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.DatabasesScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.EntryDetailScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.EntryEditScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.EntryListScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.EntryPreviewScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.EntryStatusScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.OptionsScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.SourceEditScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.SourceScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.SourcesScreen
import io.github.jalvitra.offlinewebsearch.ui.theme.OfflineWebSearchTheme

/**
 * Holds the activity's root composable as a lambda value, so the UI tree is built in one place.
 */
internal object ComposableSingletons {

    /**
     * Root content of the main activity: bottom navigation and the navigation graph of all screens.
     */
    val appContent: @Composable () -> Unit = {
        val viewModel: SearchViewModel = viewModel()
        OfflineWebSearchTheme {
            // The bottom bar and the NavHost share this single controller and its back stack,
            // which is what lets the bar's selection follow navigation done from inside the
            // screens.
            val navController = rememberNavController()
            // Only these three routes get a bar item. Every other screen is reached through
            // callbacks passed to the screens.
            val navItems = listOf(
                Screen.Home,
                Screen.Sources,
                Screen.Options,
            )
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                bottomBar = {
                    NavigationBar {
                        // Reading the back stack entry as state makes the bar recompose after
                        // every navigation.
                        val navBackStackEntry by navController.currentBackStackEntryAsState()
                        // The entry is null before the graph has a destination. The `== true`
                        // below then leaves every item unselected.
                        val currentDestination = navBackStackEntry?.destination
                        // An item counts as selected when the current destination, or any graph
                        // that contains it, has the item's route.
                        navItems.forEach { screen ->
                            NavigationBarItem(
                                selected = currentDestination?.hierarchy?.any { it.route == screen.route } == true,
                                onClick = {
                                    navController.navigate(screen.route) {
                                        // Popping to the start destination keeps the stack short:
                                        // switching tabs repeatedly never piles up copies.
                                        // saveState keeps the popped screens' state so it can be
                                        // brought back later.
                                        popUpTo(navController.graph.findStartDestination().id) {
                                            saveState = true
                                        }
                                        // launchSingleTop stops a second copy when the current tab
                                        // is tapped again. restoreState brings back the state
                                        // saved when the tab was left.
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = { Icon(screen.icon, contentDescription = null) },
                                label = { Text(screen.label) },
                            )
                        }
                    }
                },
            ) { innerPadding ->
                NavHost(
                    navController,
                    startDestination = Screen.Home.route,
                    modifier = Modifier.padding(innerPadding),
                ) {
                    // Home Screen
                    composable(Screen.Home.route) {
                        // The first callback opens one entry and the second opens a blank entry
                        // form.
                        EntryListScreen(
                            viewModel,
                            { entry ->
                                viewModel.selectedEntry = entry
                                // selectedEntry is assigned before this call because the Detail
                                // route reads it when it composes.
                                navController.navigate(Screen.Detail.route)
                            },
                            { navController.navigate(Screen.EntryAdd.route) },
                        )
                    }
                    // Sources Screen
                    composable(Screen.Sources.route) {
                        // The three callbacks show a source, edit an existing source, and add a
                        // new one. All three hand the source over through selectedSource.
                        SourcesScreen(
                            { source ->
                                viewModel.selectedSource = source
                                navController.navigate(Screen.SourceDetail.route)
                            },
                            { source ->
                                viewModel.selectedSource = source
                                navController.navigate(Screen.SourceEdit.route)
                            },
                            {
                                // A fresh Source() is the blank starting point, so adding and
                                // editing share one edit screen.
                                viewModel.selectedSource = Source()
                                navController.navigate(Screen.SourceEdit.route)
                            },
                        )
                    }
                    // Source Details Screen
                    composable(Screen.SourceDetail.route) {
                        // If no source was selected, this destination stays empty instead of
                        // failing.
                        viewModel.selectedSource?.let { source ->
                            SourceScreen(source, { navController.popBackStack() })
                        }
                    }
                    // Edit Source Screen
                    composable(Screen.SourceEdit.route) {
                        viewModel.selectedSource?.let { source ->
                            SourceEditScreen(
                                source,
                                { updatedSource ->
                                    viewModel.selectedSource = updatedSource
                                    // The edited source only replaces selectedSource here. Saving
                                    // it anywhere else is left to the edit screen.
                                    navController.popBackStack()
                                },
                                { navController.popBackStack() },
                            )
                        }
                    }
                    // Databases Screen
                    composable(Screen.Databases.route) {
                        // URL and state are both stored, because the detail route needs the state
                        // when the URL is null or missing from the config.
                        DatabasesScreen({ url, state ->
                            viewModel.selectedDatabaseUrl = url
                            viewModel.selectedDatabaseState = state
                            navController.navigate(Screen.DatabaseDetail.route)
                        })
                    }
                    // Database Details Screen
                    composable(Screen.DatabaseDetail.route) {
                        val url = viewModel.selectedDatabaseUrl
                        // collectAsState subscribes this destination to the config flow. After
                        // setActiveDatabase the screen recomposes and isActive flips without
                        // navigating.
                        val config = AppConfigManager.config.collectAsState().value
                        // A null url stands for the bundled database
                        val state = if (url == null) {
                            // The bundled database has no config entry, so when no state was
                            // handed over a fixed READY state is used.
                            viewModel.selectedDatabaseState
                                ?: DatabaseState("", "places_0.json", DatabaseStatus.READY, 1.0f, null, 0L, true)
                        } else {
                            // For a downloaded database the live config entry wins over the
                            // snapshot taken at navigation time, so status changes show up. The
                            // snapshot is used only if the config has no entry for that URL.
                            config.databases[url] ?: viewModel.selectedDatabaseState
                        }
                        // With no state from either source, nothing is drawn.
                        if (state != null) {
                            // A URL without its own entry in dbConfigs falls back to
                            // defaultDbConfig, and the bundled database (null URL) always uses the
                            // default.
                            val dbConfig = url?.let { config.dbConfigs[it] } ?: config.defaultDbConfig
                            // A null activeDatabase means the bundled one is active. With
                            // activeDatabase "X", the row for URL "X" is active and the bundled
                            // row is not.
                            val isActive = if (url == null) {
                                config.activeDatabase == null
                            } else {
                                config.activeDatabase == url
                            }
                            // The last callback passes the URL as is, so a null URL makes the
                            // bundled database active.
                            DatabaseScreen(
                                url,
                                state,
                                dbConfig,
                                isActive,
                                { navController.popBackStack() },
                                { AppConfigManager.setActiveDatabase(url) },
                            )
                        }
                    }
                    // About Screen
                    composable(Screen.About.route) {
                        AboutScreen({ navController.popBackStack() })
                    }
                    // Options Screen
                    composable(Screen.Options.route) {
                        // Options reuses the database-detail hand-off of the Databases screen,
                        // storing URL and state before navigating.
                        OptionsScreen(
                            { navController.navigate(Screen.Databases.route) },
                            { url, state ->
                                viewModel.selectedDatabaseUrl = url
                                viewModel.selectedDatabaseState = state
                                navController.navigate(Screen.DatabaseDetail.route)
                            },
                            { navController.navigate(Screen.About.route) },
                        )
                    }
                    // Entry Detail Screen
                    composable(Screen.Detail.route) {
                        // The context is read during composition and captured by the delete and
                        // tag-search callbacks below.
                        val context = LocalContext.current
                        viewModel.selectedEntry?.let { entry ->
                            EntryDetailScreen(
                                entry,
                                { url ->
                                    viewModel.previewUrl = url
                                    navController.navigate(Screen.LinkPreview.route)
                                },
                                { navController.navigate(Screen.Edit.route) },
                                {
                                    // The result arrives through a callback. Only on success is
                                    // the selection cleared and the detail closed; on failure the
                                    // user stays on the detail screen.
                                    viewModel.deleteEntry(context, entry) { success ->
                                        if (success) {
                                            viewModel.selectedEntry = null
                                            navController.popBackStack()
                                        }
                                    }
                                },
                                { tag ->
                                    // Quotes are doubled so the tag stays inside the SQL string literal
                                    viewModel.setSearchQuery("tag LIKE '%" + tag.replace("'", "''") + "%'")
                                    // For the tag it's the query becomes tag LIKE '%it''s%'. The
                                    // query is stored first, then the search is started with it.
                                    viewModel.performSearch(context)
                                    // Pops every screen above Home, keeping Home itself, so the
                                    // list with the tag results is shown however deep the user had
                                    // navigated.
                                    navController.popBackStack(Screen.Home.route, inclusive = false)
                                },
                                { navController.popBackStack() },
                            )
                        }
                    }
                    // Entry Edit Screen
                    composable(Screen.Edit.route) {
                        val context = LocalContext.current
                        viewModel.selectedEntry?.let { entry ->
                            EntryEditScreen(
                                entry,
                                { updatedEntry ->
                                    viewModel.selectedEntry = updatedEntry
                                    // Replacing selectedEntry means the detail screen underneath
                                    // shows the edited entry on return. refreshPage reloads the
                                    // list.
                                    viewModel.refreshPage(context)
                                    navController.popBackStack()
                                },
                                { navController.popBackStack() },
                            )
                        }
                    }
                    // Entry Add Screen
                    composable(Screen.EntryAdd.route) {
                        val context = LocalContext.current
                        // A new Entry() is the blank form. The saved entry is ignored and only the
                        // list is refreshed.
                        EntryEditScreen(
                            Entry(),
                            { _ ->
                                viewModel.refreshPage(context)
                                navController.popBackStack()
                            },
                            { navController.popBackStack() },
                        )
                    }
                    // Entry Status Screen
                    composable(Screen.LinkPreview.route) {
                        // This route and LinkData both read previewUrl, which the detail screen
                        // sets before navigating here.
                        viewModel.previewUrl?.let { url ->
                            EntryStatusScreen(
                                url,
                                {
                                    viewModel.previewUrl = url
                                    // previewUrl still holds the same URL, so LinkData previews
                                    // the link this screen was showing.
                                    navController.navigate(Screen.LinkData.route)
                                },
                                { navController.popBackStack() },
                            )
                        }
                    }
                    // Entry Preview Screen
                    composable(Screen.LinkData.route) {
                        viewModel.previewUrl?.let { url ->
                            EntryPreviewScreen(
                                url,
                                { navController.popBackStack() },
                                { entry ->
                                    viewModel.selectedEntry = entry
                                    // Picking an entry pushes another Detail on top. The chain
                                    // Detail, LinkPreview, LinkData, Detail can repeat, and each
                                    // round adds to the back stack.
                                    navController.navigate(Screen.Detail.route)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
