/*
 * Maps a list index to the key computed from the item at that position.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

class ItemKey(private val key: ((Any) -> Any?), private val items: List<Any>) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        return this.invoke((index as Number).toInt())
    }

    /**
     * An index outside the list makes the lookup throw.
     */
    operator fun invoke(i: Int): Any? {
        return this.key.invoke(items[i])
    }
}
