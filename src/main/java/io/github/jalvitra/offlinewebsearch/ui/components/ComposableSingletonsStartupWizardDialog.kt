/*
 * Holds fixed label composables for the startup wizard's buttons, each built once as an object
 * property so that every caller reuses the same lambda instance.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable Singletons
 */
internal object ComposableSingletonsStartupWizardDialog {
    /**
     * The RowScope receiver fits any row-scoped content slot, such as a Material3 button's.
     */
    val retryLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Retry",
        )
    }

    val createDatabasesLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Create Databases",
        )
    }

    val skipLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Skip",
        )
    }
}
