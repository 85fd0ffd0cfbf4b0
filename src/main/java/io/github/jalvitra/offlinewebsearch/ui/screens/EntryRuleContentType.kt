/*
 * Maps a list index to the content type computed for the item there.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

class EntryRuleContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
