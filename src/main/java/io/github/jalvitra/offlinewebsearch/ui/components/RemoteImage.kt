/*
 * Loads a remote image into Compose state. produceState runs a coroutine keyed on url and
 * isRestricted, restarting it whenever either changes. The fetch and decode run on the IO
 * dispatcher, and any null along the way leaves the state null, so the placeholder branch covers
 * loading, failure and restriction alike.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import io.github.jalvitra.offlinewebsearch.webtoolkit.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * An image loaded from url; a plain placeholder (when showPlaceholder) shows while it loads, when
 * it fails, and in place of a restricted image, which is not loaded.
 */
@Composable
fun RemoteImage(
    url: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    showPlaceholder: Boolean = true,
    isRestricted: Boolean = false,
) {
    val image by produceState<ImageBitmap?>(null, url, isRestricted) {
        // Returning early leaves the value at null, so a restricted or blank url never starts a
        // request.
        if (isRestricted || url.isBlank()) return@produceState
        value = withContext(Dispatchers.IO) {
            // An invalid response gives no bytes. decodeByteArray returns null for bytes it cannot
            // decode, so both cases end as null.
            val bytes = NetworkUtils.executeRequest(url).takeIf { it.isValid }?.bytes
            bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.asImageBitmap()
        }
    }
    // A local copy, because the delegated property cannot be smart-cast to non-null.
    val loaded = image
    if (loaded != null) {
        Image(bitmap = loaded, contentDescription = null, modifier = modifier, contentScale = contentScale)
    } else if (showPlaceholder) {
        // The placeholder takes the caller's modifier, so it fills the same size the image would.
        // With showPlaceholder false nothing is drawn until the image loads.
        Box(modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant))
    }
}
