/*
 * Key function that ignores its index and yields null for every item.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

object ItemsKeyDefault : (Any?) -> Void? {
    override fun invoke(index: Any?): Void? {
        return null
    }
}
