package io.github.jalvitra.offlinewebsearch.ui

/** One chip of a search bar's filters. */
data class FilterOption(val key: String, val label: String)

enum class SearchFilter {
    None, Visited, ReadLater;

    companion object {
        fun entryFilterOptions(isTrackingEnabled: Boolean, isWritable: Boolean): List<FilterOption> = emptyList() // SKELETON

        fun fromKey(key: String): SearchFilter = None // SKELETON
    }
}
