/*
 * Holds a back-arrow icon and a save icon as composable lambdas stored in vals, so screens can
 * reuse one instance of each as an icon slot.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Each lambda is built once, when the object first initializes, and gives its icon a content
 * description for accessibility.
 */
internal object ComposableSingletonsSourceEditScreen {
    // Back arrow icon
    val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
    }

    // Save icon
    val saveIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Save, contentDescription = "Save")
    }
}
