/*
 * Groups the repositories of entry-related tables. Some only name their table, which
 * RepositoryInterface uses for row counts, and others add small reads and writes. Each method with
 * a body hands its work to withDatabaseFile with a flag that is true for writes and false for
 * reads, a value of the method's return type (false or an empty list), and a message naming the
 * entry and method. The lambda receives an open database.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.util.DateUtils

object EntryRepository : RepositoryInterface {
    /**
     * Shares EntrySqliteRepository's table name, so both count the same table.
     */
    override val tableName = EntrySqliteRepository.tableName
}

object EntryTransitionHistoryRepository : RepositoryInterface {
    override val tableName = "entrytransitionhistory"
}

object EntryVisitHistoryRepository : RepositoryInterface {
    override val tableName = "entryvisithistory"

    /** Adds a row for one visit of the entry; true when it was stored. */
    suspend fun addVisit(context: Context, state: DatabaseState?, entryId: Long): Boolean =
        withDatabaseFile(context, state, true, false, "Entry:$entryId recording visit in addVisit") { db ->
            db.insert(tableName, null, ContentValues().apply {
                put("entry_id", entryId)
                put("date", DateUtils.currentIsoTimestamp)
            }) != -1L
        }
}

object ReadLaterRepository : RepositoryInterface {
    override val tableName = "readlater"

    /**
     * Counts readlater rows with the entry's id; any count above zero means the entry is listed.
     */
    suspend fun isReadLater(context: Context, state: DatabaseState?, entryId: Long): Boolean =
        withDatabaseFile(context, state, false, false, "Entry:$entryId reading read later in isReadLater") { db ->
            DatabaseUtils.queryNumEntries(db, tableName, "entry_id = ?", arrayOf(entryId.toString())) > 0
        }

    /** Adds the entry to, or removes it from, the read-later list; true when that was stored. */
    suspend fun setReadLater(context: Context, state: DatabaseState?, entryId: Long, readLater: Boolean): Boolean =
        withDatabaseFile(context, state, true, false, "Entry:$entryId setting read later in setReadLater") { db ->
            if (readLater) {
                // CONFLICT_IGNORE leaves a clashing row in place and raises no error, so adding an
                // entry twice does not fail.
                db.insertWithOnConflict(tableName, null, ContentValues().apply { put("entry_id", entryId) }, SQLiteDatabase.CONFLICT_IGNORE)
            } else {
                db.delete(tableName, "entry_id = ?", arrayOf(entryId.toString()))
            }
            // True whenever the block ran, even when the insert was ignored and returned -1 or the
            // delete removed no row.
            true
        }
}

object SearchHistoryRepository : RepositoryInterface {
    override val tableName = "searchhistory"

    /** Records one search; true when it was stored. */
    suspend fun addSearch(context: Context, state: DatabaseState?, query: String): Boolean =
        withDatabaseFile(context, state, true, false, "Recording search in addSearch") { db ->
            db.insert(tableName, null, ContentValues().apply {
                put("search_query", query)
                put("date", DateUtils.currentIsoTimestamp)
            }) != -1L
        }

    /** Past searches containing text, the latest first. */
    suspend fun getSuggestions(context: Context, state: DatabaseState?, text: String, limit: Int = 10): List<String> =
        withDatabaseFile(context, state, false, emptyList(), "Reading search history in getSuggestions") { db ->
            db.rawQuery(
                "SELECT search_query FROM $tableName WHERE search_query LIKE ? GROUP BY search_query ORDER BY MAX(id) DESC LIMIT ?",
                arrayOf("%$text%", limit.toString())
            ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        }
}

object SocialDataRepository : RepositoryInterface {
    override val tableName = "socialdata"
}

object EntryCompactedTagsRepository : RepositoryInterface {
    override val tableName = "entrycompactedtags"

    /** Replaces the entry's tags; true when they were stored. */
    suspend fun setTags(context: Context, state: DatabaseState?, entryId: Long, tags: List<String>): Boolean =
        withDatabaseFile(context, state, true, false, "Entry:$entryId setting tags in setTags") { db ->
            db.beginTransaction()
            // The delete and the inserts commit together. If writeTags throws, endTransaction runs
            // without setTransactionSuccessful and rolls back, so the old tags stay.
            try {
                db.delete(tableName, "entry_id = ?", arrayOf(entryId.toString()))
                writeTags(db, entryId, tags)
                db.setTransactionSuccessful()
                // Reached only when every insert succeeded; a failure throws out of the block
                // instead of returning false here.
                true
            } finally {
                db.endTransaction()
            }
        }

    /** Adds the entry's tags, trimmed, without blanks or repeats. */
    internal fun writeTags(db: SQLiteDatabase, entryId: Long, tags: List<String>) {
        // Example: [" kotlin", "kotlin", "", "news "] becomes the rows kotlin and news.
        // insertOrThrow raises on a failed insert, which lets an enclosing transaction roll back.
        tags.map { it.trim() }.filter { it.isNotEmpty() }.distinct().forEach { tag ->
            db.insertOrThrow(tableName, null, ContentValues().apply {
                put("entry_id", entryId)
                put("tag", tag)
            })
        }
    }
}
