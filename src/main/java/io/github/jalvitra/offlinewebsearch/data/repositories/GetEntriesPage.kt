package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.OrderBy

// Fetches a page of entries using the repository's getPageFromSql method for SQLite sources.
// If the active source is not SQLite, returns an empty list.
suspend fun getEntriesPage(activeDatabaseState: DatabaseState?, context: Context, searchQuery: String?, orderBy: OrderBy, offset: Int, pageSize: Int, filterByVisited: Boolean, filterByReadLater: Boolean): List<Entry> {
    // A null state makes the comparison false, so it yields an empty list; paging and filters pass
    // through unchanged.
    if (activeDatabaseState?.isSQLite == true)
        return EntrySqliteRepository.getPageFromSql(context, activeDatabaseState, searchQuery, orderBy, offset, pageSize, filterByVisited, filterByReadLater)
    else
        return emptyList()
}
