/*
 * Key function that gives a null key for every item.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

object DefaultItemKey : Function1<Any?, Any?> {
    override operator fun invoke(item: Any?): Any? = null
}
