package io.github.jalvitra.offlinewebsearch.webtoolkit

/** A web address and what it serves, fetched once and then reused. */
class Url(val url: String) {
    suspend fun getResponse(): Response = Response(url, 0, null, "SKELETON") // SKELETON

    /** The page parsed: an RssPage for an RSS or Atom feed, an HtmlPage otherwise. */
    suspend fun getPage(): Page = HtmlPage(url, null) // SKELETON

    suspend fun getTitle(): String? = null // SKELETON

    suspend fun getThumbnails(): List<String> = emptyList() // SKELETON
}
