/*
 * Turns a content-type function that takes an entry into one that takes an index, by looking up
 * the entry at that index.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

/**
 * Content-type function for RSS page list items.
 */
class RssPageItemContentType(
    private val contentType: (Entry) -> Any?,
    private val items: List<Entry>,
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
