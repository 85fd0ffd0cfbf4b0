package io.github.jalvitra.offlinewebsearch.ui.screens

/** Maps an index of the HTML page image list to the key of the item at that index. */
class HtmlPageItemKeyFn(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be within items. Any non-null key must be unique in the list, because Compose
     * rejects duplicate keys.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
