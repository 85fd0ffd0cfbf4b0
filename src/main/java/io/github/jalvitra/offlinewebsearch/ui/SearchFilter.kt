package io.github.jalvitra.offlinewebsearch.ui

/** One chip of a search bar's filters. */
data class FilterOption(val key: String, val label: String)

enum class SearchFilter {
    None, Visited, ReadLater;

    companion object {
        /** The chips of the Home search: Visited only while navigation is tracked, then Read later. */
        fun entryFilterOptions(isTrackingEnabled: Boolean, isWritable: Boolean): List<FilterOption> = listOfNotNull(
            FilterOption(Visited.name, "Visited").takeIf { isTrackingEnabled },
            FilterOption(ReadLater.name, "Read later"),
        )

        fun fromKey(key: String): SearchFilter = entries.firstOrNull { it.name == key } ?: None
    }
}
