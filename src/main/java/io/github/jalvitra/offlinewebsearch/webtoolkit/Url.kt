package io.github.jalvitra.offlinewebsearch.webtoolkit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A web address and what it serves, fetched once and then reused. */
class Url(val url: String) {
    private var response: Response? = null
    private var page: Page? = null

    suspend fun getResponse(): Response =
        response ?: NetworkUtils.executeRequest(url).also { response = it }

    /**
     * The page parsed: an RssPage for an RSS or Atom feed, an HtmlPage otherwise; a failed fetch
     * gives an HtmlPage without contents.
     */
    suspend fun getPage(): Page = page ?: run {
        val response = getResponse()
        val text = if (response.isValid) response.text else null
        withContext(Dispatchers.Default) {
            if (text != null && RssPage.isFeed(text)) RssPage(url, text) else HtmlPage(url, text)
        }.also { page = it }
    }

    suspend fun getTitle(): String? = getPage().title

    suspend fun getThumbnails(): List<String> = getPage().thumbnails
}
