package io.github.jalvitra.offlinewebsearch.ui.components

import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

/**
 * Content-type function for RSS page list items.
 */
object RssPageNoContentType : (Entry) -> Nothing? {
    /**
     * Every entry maps to null, so all items share one content type.
     */
    override fun invoke(entry: Entry): Nothing? = null
}
