package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

/** An image loaded from url; a plain placeholder shows while it loads or when it fails. */
@Composable
fun RemoteImage(
    url: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    showPlaceholder: Boolean = true,
    isRestricted: Boolean = false,
) {
    // SKELETON
}
