package io.github.jalvitra.offlinewebsearch.data.repositories

import io.github.jalvitra.offlinewebsearch.data.OrderBy
import java.io.File

/** Settings embedded in a database's configurationentry table; null where it sets none. */
class ConfigurationEntry(
    val showIcons: Boolean? = null,
    val viewStyle: String? = null,
    val linksPerPage: Int? = null,
    val trackUserSearches: Boolean? = null,
    val trackUserNavigation: Boolean? = null,
    val entriesVisitAlpha: Float? = null,
    val entriesDeadAlpha: Float? = null,
) {
    companion object {
        fun readFromDatabase(file: File): ConfigurationEntry? = null // SKELETON
    }
}

/** The default view of a database's searchview table. */
class SearchViewRepository(val orderBy: OrderBy?) {
    companion object {
        fun readDefaultFromDatabase(file: File): SearchViewRepository? = null // SKELETON
    }
}
