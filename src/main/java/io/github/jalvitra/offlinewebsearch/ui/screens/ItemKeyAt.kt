/*
 * Turns a per-log key function into an index-based key lookup over the given log list.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import io.github.jalvitra.offlinewebsearch.data.repositories.AppLogging

class ItemKeyAt(private val key: (AppLogging) -> Any, private val items: List<AppLogging>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
