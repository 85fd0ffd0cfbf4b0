package io.github.jalvitra.offlinewebsearch.ui.screens

import io.github.jalvitra.offlinewebsearch.data.repositories.AppLogging

/**
 * Same index lookup as ItemKeyAt, but for content type; null results are allowed.
 */
class ContentTypeAt(contentType: (AppLogging) -> Any?, items: List<AppLogging>) : (Int) -> Any? {
    private val contentType = contentType
    private val items = items

    override fun invoke(index: Int): Any? {
        return this@ContentTypeAt.contentType(items[index])
    }
}
