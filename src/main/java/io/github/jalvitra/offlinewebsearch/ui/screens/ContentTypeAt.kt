/*
 * Turns a per-log content-type function into an index lookup over the given log list; indexes
 * outside the list throw.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import io.github.jalvitra.offlinewebsearch.data.repositories.AppLogging

class ContentTypeAt(private val contentType: (AppLogging) -> Any?, private val items: List<AppLogging>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
