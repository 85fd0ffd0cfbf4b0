package io.github.jalvitra.offlinewebsearch.ui.components

/**
 * Content-type function for HTML page list items.
 */
class HtmlPageItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
