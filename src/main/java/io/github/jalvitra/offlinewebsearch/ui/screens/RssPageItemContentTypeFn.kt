package io.github.jalvitra.offlinewebsearch.ui.screens

/** Maps an index of the RSS entry list to the content type of the item at that index. */
class RssPageItemContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items returning the same content type can reuse each other's composition when scrolled.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
