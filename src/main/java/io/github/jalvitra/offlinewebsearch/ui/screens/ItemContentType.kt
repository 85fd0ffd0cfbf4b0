/*
 * Maps a list index to the content type of the item at that position.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

class ItemContentType(private val contentType: ((Any) -> Any?), private val items: List<Any>) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // An index that is not a Number throws ClassCastException, and a fractional one is
        // truncated.
        return this.invoke((index as Number).toInt())
    }

    operator fun invoke(i: Int): Any? {
        return this.contentType.invoke(items[i])
    }
}
