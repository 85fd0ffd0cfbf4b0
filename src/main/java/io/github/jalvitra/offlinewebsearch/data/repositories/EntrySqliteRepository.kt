package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.OrderBy

/**
 * Returns an ORDER BY term. The query must define the table aliases l and s.
 */
private fun OrderBy.toSqlColumn(): String {
    return when (this) {
        OrderBy.PAGE_RATING_VOTES -> "l.page_rating_votes DESC"
        OrderBy.PAGE_RATING_VISITS_DESC -> "l.page_rating_visits DESC"
        OrderBy.PAGE_RATING_VISITS_ASC -> "l.page_rating_visits ASC"
        OrderBy.DATE_CREATED -> "l.date_created DESC"
        OrderBy.DATE_PUBLISHED -> "l.date_published DESC"
        // Rows with no stars or followers value sort as 0 instead of NULL.
        OrderBy.STARS_DESC -> "COALESCE(s.stars, 0) DESC"
        OrderBy.STARS_ASC -> "COALESCE(s.stars, 0) ASC"
        OrderBy.FOLLOWERS_COUNT_DESC -> "COALESCE(s.followers_count, 0) DESC"
        OrderBy.FOLLOWERS_COUNT_ASC -> "COALESCE(s.followers_count, 0) ASC"
    }
}

object EntrySqliteRepository {
    const val tableName = "linkdatamodel"

    suspend fun getPageFromSql(
        context: Context,
        state: DatabaseState?,
        searchQuery: String?,
        orderBy: OrderBy,
        offset: Int,
        pageSize: Int,
        filterByVisited: Boolean,
        filterByReadLater: Boolean,
    ): List<Entry> = emptyList() // SKELETON

    suspend fun deleteById(context: Context, state: DatabaseState, id: Long?): Pair<Boolean, String?> = false to null // SKELETON

    fun deleteEntriesForSource(db: SQLiteDatabase, sourceId: Long?, sourceUrl: String): Int = 0 // SKELETON

    fun removeOutdatedSourceEntries(db: SQLiteDatabase, source: Source, validLinks: Set<String>): Int = 0 // SKELETON

    /** The entry of the database with exactly this link, or null. */
    suspend fun getEntryByLink(context: Context, state: DatabaseState?, link: String): Entry? = null // SKELETON

    /** Inserts entry with its tags; returns the new id, or null when nothing was inserted. */
    suspend fun insertEntry(context: Context, state: DatabaseState, entry: Entry): Long? = null // SKELETON
}
