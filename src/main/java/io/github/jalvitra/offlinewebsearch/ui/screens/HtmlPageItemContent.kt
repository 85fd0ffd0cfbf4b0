/*
 * Draws one cell of a lazy image list: the item at the given index is treated as an image URL and
 * shown inside a fixed 120 by 80 dp card with 8 dp rounded corners.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.ui.components.RemoteImage

/** Renders one image of the HTML page image list as a small rounded card. */
class HtmlPageItemContent(
    private val items: List<Any?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        // The unchecked cast throws if the item is null or not a String, and an index outside the
        // list throws too.
        val imageUrl = items[i] as String
        Card(
            modifier = Modifier.size(120.dp, 80.dp),
            shape = RoundedCornerShape(8.dp),
        ) {
            // Crop scales the image to fill the whole card, keeping its aspect ratio and clipping
            // whatever overflows.
            RemoteImage(
                imageUrl,
                Modifier.fillMaxSize(),
                ContentScale.Crop,
            )
        }
    }
}
