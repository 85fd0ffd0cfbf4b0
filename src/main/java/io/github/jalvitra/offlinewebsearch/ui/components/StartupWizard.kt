package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.runtime.Composable

/** Shown while the configuration is not initialized. */
@Composable
fun StartupWizardDialog() {
    // SKELETON
}
