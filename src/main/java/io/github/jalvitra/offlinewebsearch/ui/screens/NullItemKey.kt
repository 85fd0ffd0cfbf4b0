package io.github.jalvitra.offlinewebsearch.ui.screens

// Default content type for list items: always null.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * The Nothing? return type makes it usable wherever (T) -> Any? is expected.
     */
    override fun invoke(item: Any?): Nothing? = null
}
