package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable Singletons
 */
internal object `ComposableSingletons$StartupWizardDialogKt` {
    /**
     * Each label is built once and kept in this object, so every use shares the same lambda
     * instance.
     */
    val `lambda$1749431467` /* retry label composable */: @Composable RowScope.() -> Unit = {
        Text(
            "Retry",
        )
    }

    val `lambda$_1135592318` /* create-db label composable */: @Composable RowScope.() -> Unit = {
        Text(
            "Create Databases",
        )
    }

    /**
     * Plain text only; the row receiver goes unused.
     */
    val `lambda$_2060472777` /* skip label composable */: @Composable RowScope.() -> Unit = {
        Text(
            "Skip",
        )
    }
}
