package io.github.jalvitra.offlinewebsearch.ui.screens

/** Default key selector for the RSS entry list: every item gets a null key. */
object RssPageItemNullKey : (Any?) -> Any? {
    /**
     * A null key leaves Compose to key each entry by its position in the list.
     */
    override fun invoke(item: Any?): Any? = null
}
