package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each slot is a top-level val, built once, so every screen passes the same lambda instance
 * instead of allocating a new one on each recomposition.
 */
val emptyTextLambda: @Composable () -> Unit = { Text("") }

val backIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.ArrowBack,
        contentDescription = "Back",
    )
}

val shareIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Share,
        contentDescription = "Export Database",
    )
}

val refreshIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Refresh,
        contentDescription = "Refresh Database",
    )
}

val editIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Edit,
        contentDescription = "Edit Display Name",
    )
}

val deleteIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Delete,
        contentDescription = "Delete Database",
    )
}

/**
 * The color is read from MaterialTheme where this lambda is invoked, so it follows the theme
 * active at the call site.
 */
val activeDatabaseTitleLambda: @Composable () -> Unit = {
    Text(
        "Currently Active Database",
        modifier = Modifier.padding(12.dp),
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons.
 */
val setAsActiveButtonLambda: @Composable RowScope.() -> Unit = {
    Text("Set as Active Database")
}

val clearButtonLambda: @Composable RowScope.() -> Unit = {
    Text("Clear")
}

val cancelButtonLambda: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

@Composable
fun DatabaseScreen(
    url: String?,
    state: io.github.jalvitra.offlinewebsearch.data.DatabaseState,
    dbConfig: io.github.jalvitra.offlinewebsearch.data.DatabaseConfiguration,
    isActive: Boolean,
    onBack: () -> Unit,
    onSetActive: () -> Unit,
) {
    // SKELETON
}
