package io.github.jalvitra.offlinewebsearch.ui.screens

/** Default key selector for the HTML page image list: every item gets a null key. */
object HtmlPageItemNullKey : (Any?) -> Any? {
    /**
     * A null key leaves Compose to key each image by its position in the list.
     */
    override fun invoke(item: Any?): Any? = null
}
