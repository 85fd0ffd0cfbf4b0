package io.github.jalvitra.offlinewebsearch.ui.screens

/** Maps an index of the HTML page image list to the content type of the item at that index. */
class HtmlPageItemContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items returning the same content type can reuse each other's composition when scrolled.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
