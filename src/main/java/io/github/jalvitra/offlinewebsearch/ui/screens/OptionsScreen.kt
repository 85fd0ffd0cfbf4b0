package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.DatabaseState

@Composable
fun OptionsScreen(
    onDatabasesClick: () -> Unit,
    onNavigateToDb: (String?, DatabaseState) -> Unit,
    onPreselectedDbClick: () -> Unit,
    onAboutClick: () -> Unit,
    onLoggingClick: () -> Unit,
    onAdvancedClick: () -> Unit,
    onLinkCheckerClick: () -> Unit,
    onActiveDbChange: (String?) -> Unit,
) {
    // SKELETON
}
