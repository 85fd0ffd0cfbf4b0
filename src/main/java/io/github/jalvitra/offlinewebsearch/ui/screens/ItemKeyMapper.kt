package io.github.jalvitra.offlinewebsearch.ui.screens

/**
 * Maps an item index to the key of the item at that index.
 */
class ItemKeyMapper(
    private val key: (item: Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * index must be within the bounds of items, or the lookup fails.
     */
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
