package io.github.jalvitra.offlinewebsearch.ui.components

/**
 * Content-type function for HTML page list items.
 */
object HtmlPageNoContentType : (String) -> Nothing? {
    /**
     * Every link maps to null, so all items share one content type.
     */
    override fun invoke(link: String): Nothing? = null
}
