/*
 * Renders one item of a lazy list whose items are image URL strings. invoke looks up the string at
 * the given index and shows it as a cropped remote image inside a small rounded card.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/**
 * Content composable for a single HTML page list item.
 */
class HtmlPageItemContent(
    private val items: List<String>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val imageUrl = items[index]
        Card(
            modifier = Modifier.size(width = 120.dp, height = 80.dp),
            shape = RoundedCornerShape(8.dp),
        ) {
            // The image fills the fixed 120×80 dp card. Crop scaling cuts off the edges of any
            // image whose aspect ratio is not 3:2.
            RemoteImage(
                url = imageUrl,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
