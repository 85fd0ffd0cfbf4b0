package io.github.jalvitra.offlinewebsearch.ui.components

/**
 * Keys function for HTML page list items.
 */
class HtmlPageItemKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    /**
     * Index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
