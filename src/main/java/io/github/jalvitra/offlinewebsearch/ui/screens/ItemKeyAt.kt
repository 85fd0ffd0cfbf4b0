package io.github.jalvitra.offlinewebsearch.ui.screens

import io.github.jalvitra.offlinewebsearch.data.repositories.AppLogging

/**
 * Turns a per-entry key into an index lookup; index must be within items.
 */
class ItemKeyAt(key: (AppLogging) -> Any, items: List<AppLogging>) : (Int) -> Any {
    private val key = key
    private val items = items

    override fun invoke(index: Int): Any {
        return this@ItemKeyAt.key(items[index])
    }
}
