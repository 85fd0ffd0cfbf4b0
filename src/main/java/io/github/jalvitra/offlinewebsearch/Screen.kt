/*
 * Lists every navigation destination as a singleton of one sealed class, each carrying the route
 * string the navigation graph matches on. Only Home, Sources and Options pass a label and icon;
 * the rest fall back to an empty label and the Home icon, so only those three should be drawn with
 * their label or icon.
 */
package io.github.jalvitra.offlinewebsearch

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The navigation destinations. Only the bottom-bar tabs (Home, Sources, Options) show their icon
 * and label.
 */
sealed class Screen(val route: String, val label: String = "", val icon: ImageVector = Icons.Default.Home) {
    object Home : Screen("home", "Home", Icons.Default.Home)
    object Sources : Screen("sources", "Sources", Icons.AutoMirrored.Filled.List)
    object Options : Screen("options", "Options", Icons.Default.Settings)
    /**
     * Destinations from here down have only a route; each route string must stay distinct from the
     * others and from the tabs' routes so navigation can tell them apart.
     */
    object Visited : Screen("visited")
    object ReadLater : Screen("read_later")
    object Detail : Screen("detail")
    object EntryAdd : Screen("entry_add")
    object Edit : Screen("edit")
    object SourceDetail : Screen("source_detail")
    object SourceEdit : Screen("source_edit")
    object SourceUrlEditPreview : Screen("source_url_edit_preview")
    object Databases : Screen("databases")
    object DatabaseDetail : Screen("database_detail")
    object DatabasePreselectedList : Screen("database_preselected_list")
    object About : Screen("about")
    object AppLogging : Screen("app_logging")
    object OptionsAdvanced : Screen("options_advanced")
    object LinkPreview : Screen("link_preview")
    object LinkData : Screen("link_data")
    object LinkChecker : Screen("link_checker")
}
