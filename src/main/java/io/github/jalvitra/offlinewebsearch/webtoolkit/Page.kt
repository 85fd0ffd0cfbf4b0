package io.github.jalvitra.offlinewebsearch.webtoolkit

import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import java.time.Instant

/** A fetched page's data. */
abstract class Page(val url: String, val contents: String?) {
    abstract val title: String?
    abstract val description: String?
    abstract val thumbnails: List<String>
    abstract val datePublished: Instant?
}

class HtmlPage(url: String, contents: String?) : Page(url, contents) {
    override val title: String? = null // SKELETON
    override val description: String? = null // SKELETON
    override val thumbnails: List<String> = emptyList() // SKELETON
    override val datePublished: Instant? = null // SKELETON
}

/** An RSS or Atom feed. */
class RssPage(url: String, contents: String?) : Page(url, contents) {
    override val title: String? = null // SKELETON
    override val description: String? = null // SKELETON
    override val thumbnails: List<String> = emptyList() // SKELETON
    override val datePublished: Instant? = null // SKELETON
    val entries: List<Entry> = emptyList() // SKELETON
    val hash: String? = null // SKELETON
    val bodyHash: String? = null // SKELETON
}
