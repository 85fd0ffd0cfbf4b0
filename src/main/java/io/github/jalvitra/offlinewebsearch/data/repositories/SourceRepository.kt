/*
 * Reads and writes feed sources and their fetch bookkeeping in a SQLite database file.
 * SourceRepository offers lookups, inserts, deletes and refreshes, several by forwarding to
 * package-level functions. SourceOperationalDataRepository keeps fetch records looked up by
 * source_id, with page and body hashes and a consecutive error count. A refresh run skips every
 * source whose count is above zero, a failed update adds one to the count, and a successful fetch
 * writes zero. Write methods open the file only when writableFile accepts it, and most failures
 * are logged through AppLoggingRepository rather than thrown.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.util.DateUtils
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.time.Instant
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit

object SourceRepository : RepositoryInterface {
    override val tableName = "sourcedatamodel"

    /**
     * Keyed by database file name and source id, so two databases with the same ids never share a
     * title; deleteSource drops the key of the source it deletes.
     */
    val sourceTitleCache: MutableMap<Pair<String, Long>, String> = mutableMapOf()

    /** Reads a row of the nine source columns; the age column is maxAgeDays. */
    fun cursorToSource(cursor: Cursor): Source {
        // Maps SQL NULL to Kotlin null, and url and title then turn null into an empty string.
        // getColumnIndexOrThrow makes a missing column throw instead of reading a wrong index.
        fun string(column: String) = cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getString(it) }
        // enabled is stored as an integer; any nonzero value reads as true.
        return Source(
            id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
            enabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) != 0,
            url = string("url") ?: "",
            title = string("title") ?: "",
            favicon = string("favicon"),
            source_type = string("source_type"),
            maxAgeDays = cursor.getInt(cursor.getColumnIndexOrThrow("age")),
            auto_tag = string("auto_tag"),
            language = string("language"),
        )
    }

    /**
     * The wrappers here pass their arguments in a different order than the functions they call, so
     * keep each call's order when editing.
     */
    suspend fun getSourceById(context: Context, state: DatabaseState?, sourceId: Long): Source? =
        querySourceById(state, context, sourceId)

    /** The source's non-blank title, cached per database file. */
    suspend fun getSourceTitleById(context: Context, state: DatabaseState?, sourceId: Long): String? =
        querySourceTitleById(state, sourceId, context)

    suspend fun getSourceByUrl(context: Context, state: DatabaseState?, url: String): Source? =
        querySourceByUrl(url, state, context)

    /**
     * Fully qualified so the call reaches the package-level getAllSources; an unqualified name
     * would resolve to this member and recurse. The same holds for the two forwarders at the end.
     */
    suspend fun getAllSources(context: Context, state: DatabaseState): List<Source> =
        io.github.jalvitra.offlinewebsearch.data.repositories.getAllSources(state, context)

    suspend fun getSourcesByFetchTime(context: Context, state: DatabaseState): List<Source> =
        querySourcesByFetchTime(state, context)

    /** Inserts source; returns its new id, or null when it was not inserted. */
    suspend fun insertSource(context: Context, state: DatabaseState, source: Source): Long? {
        // Returns null without touching anything when the state is missing, not SQLite, read-only,
        // or its file is absent.
        val file = writableFile(context, state) ?: return null
        return try {
            // insert returns -1 on failure, which takeIf turns into null, so callers get one
            // not-inserted value for both a failed insert and an exception.
            SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                db.insert(tableName, null, ContentValues().apply {
                    put("url", source.url)
                    put("title", source.title)
                    // Stored as 1 or 0, the form cursorToSource reads back.
                    put("enabled", if (source.enabled) 1 else 0)
                    put("favicon", source.favicon)
                    put("source_type", source.source_type)
                    put("age", source.maxAgeDays)
                    put("auto_tag", source.auto_tag)
                    put("language", source.language)
                }).takeIf { it != -1L }
            }
        } catch (e: Exception) {
            AppLoggingRepository.error(context, state, "Url: ${source.url} Exception when inserting source", e.message)
            null
        }
    }

    /** Deletes the source and its operational data, and with deleteEntries its entries first. */
    suspend fun deleteSource(context: Context, state: DatabaseState?, sourceId: Long?, deleteEntries: Boolean): Pair<Boolean, String?> =
        withContext(Dispatchers.IO) {
            val file = writableFile(context, state)
            // Nothing is deleted unless the file is writable and the id is known.
            if (state == null || file == null) return@withContext false to "Database is not writable"
            if (sourceId == null) return@withContext false to "Source has no id"
            // With deleteEntries, the source must still exist to supply its url, and its entries
            // go first; if either step fails, the source row and its operational data stay.
            if (deleteEntries) {
                val source = getSourceById(context, state, sourceId) ?: return@withContext false to "Source not found"
                if (!deleteEntriesForSource(state, context, sourceId, source.url).first) {
                    return@withContext false to "Failed to delete the source's entries"
                }
            }
            try {
                // rows is the result of the second delete only, the source row; the
                // operational-data delete may remove nothing without changing the outcome.
                val rows = SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                    db.delete(SourceOperationalDataRepository.tableName, "source_id = ?", arrayOf(sourceId.toString()))
                    db.delete(tableName, "id = ?", arrayOf(sourceId.toString()))
                }
                // Runs even when no row was deleted, so a stale title never outlives the call.
                sourceTitleCache.remove(state.localFileName to sourceId)
                // Example: deleting an existing id 7 gives rows 1 and (true, null); an unknown id
                // gives 0 and a failure message.
                if (rows > 0) true to null else false to "No rows deleted; source may not exist"
            } catch (e: Exception) {
                AppLoggingRepository.error(context, state, "Source ID: $sourceId Exception when deleting source", e.message)
                false to (e.message ?: "Unknown SQL error")
            }
        }

    /** Refreshes the outdated enabled sources without errors; returns how many were refreshed. */
    suspend fun updateOutdatedSources(context: Context, state: DatabaseState): Int {
        // Sources with one or more consecutive errors are left out of this run.
        val errored = SourceOperationalDataRepository.getOperationalData(context, state)
            .filter { it.consecutive_errors > 0 }.mapNotNull { it.source_id }.toSet()
        // Updates run one after another; count runs each one and tallies only those whose result
        // flag is true. A source with a null id is never in errored and is not skipped.
        return getSourcesByFetchTime(context, state)
            .filter { it.id !in errored }
            .count { updateSourceMetaAndEntriesFetch(it, context, state).first }
    }

    /**
     * Inserts, inside the caller's transaction, the entries whose link is not yet in the database,
     * marked with the source; the source's age and language fill what an entry lacks, and its
     * comma-separated auto_tag is added to the entry's tags. Returns the number inserted.
     */
    fun insertSourceEntries(db: SQLiteDatabase, entries: List<Entry>, source: Source): Int {
        // One timestamp for the whole batch, so every entry of one fetch shares date_created.
        val now = DateUtils.currentIsoTimestamp
        // Example: auto_tag "tech, news" gives ["tech", " news"], which writeTags trims; a null
        // auto_tag gives [""], which writeTags drops as blank.
        val autoTags = source.auto_tag.orEmpty().split(',')
        var inserted = 0
        for (entry in entries) {
            // Entries without a usable link are skipped, since the link is what marks a duplicate.
            val link = entry.link?.takeIf { it.isNotBlank() } ?: continue
            // Exact link match, against existing rows and against earlier entries of this batch
            // already inserted on the same connection.
            val exists = db.rawQuery("SELECT 1 FROM ${EntrySqliteRepository.tableName} WHERE link = ? LIMIT 1", arrayOf(link))
                .use { it.moveToFirst() }
            if (exists) continue
            val id = db.insert(EntrySqliteRepository.tableName, null, ContentValues().apply {
                put("link", link)
                put("title", entry.title)
                put("description", entry.description)
                put("thumbnail", entry.thumbnail)
                put("author", entry.author)
                // Entry values win, and the source's values fill only nulls; an entry age of null
                // with a source maxAgeDays of 30 stores 30.
                put("language", entry.language ?: source.language)
                put("date_published", entry.date_published)
                put("date_created", now)
                put("age", entry.age ?: source.maxAgeDays)
                put("source_id", source.id)
                put("source_url", source.url)
            })
            // A failed insert skips the tags and the count instead of aborting the batch.
            if (id == -1L) continue
            // A failed tag insert throws out of this method to the caller.
            EntryCompactedTagsRepository.writeTags(db, id, entry.tags + autoTags)
            inserted++
        }
        return inserted
    }

    /** Updates the source's metadata and entries from urlObj; a failure counts as a fetch error. */
    suspend fun updateSourceMetaAndEntries(context: Context, state: DatabaseState, urlObj: Url, source: Source): Pair<Boolean, String> {
        // Only a false result flag counts as an error; the message is returned unchanged either
        // way.
        val result = updateSourceMetaAndEntriesFirst(context, state, urlObj, source)
        if (!result.first) {
            (source.id ?: getSourceByUrl(context, state, source.url)?.id)?.let {
                SourceOperationalDataRepository.addFetchError(context, state, it)
            }
        }
        return result
    }

    suspend fun updateSourceMetadata(context: Context, state: DatabaseState, urlObj: Url): Pair<Boolean, String?> =
        io.github.jalvitra.offlinewebsearch.data.repositories.updateSourceMetadata(state, context, urlObj)

    suspend fun fetchAndInsertSourceEntries(context: Context, state: DatabaseState, urlObj: Url, source: Source): Pair<Boolean, String> =
        io.github.jalvitra.offlinewebsearch.data.repositories.fetchAndInsertSourceEntries(urlObj, state, context, source)
}

object SourceOperationalDataRepository : RepositoryInterface {
    override val tableName = "sourceoperationaldata"

    /** Records a successful fetch of the source, which resets its error count. */
    suspend fun setSourceFetch(context: Context, state: DatabaseState, sourceId: Long, entriesCount: Int, feedHashPage: String?, feedHashBody: String?) {
        // Does nothing for a non-writable database, where there is nowhere to record the fetch.
        val file = writableFile(context, state) ?: return
        try {
            // CONFLICT_REPLACE replaces a row that clashes with a unique constraint instead of
            // failing, so with such a constraint a repeat fetch overwrites the earlier record.
            SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                db.insertWithOnConflict(tableName, null, ContentValues().apply {
                    put("source_id", sourceId)
                    put("date_fetched", DateUtils.currentIsoTimestamp)
                    put("number_of_entries", entriesCount)
                    put("page_hash", feedHashPage)
                    put("body_hash", feedHashBody)
                    // The zero here is what lets updateOutdatedSources pick the source again.
                    put("consecutive_errors", 0)
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        } catch (e: Exception) {
            AppLoggingRepository.error(context, state, "Source ID: $sourceId Exception when setting source fetch", e.message)
        }
    }

    suspend fun setSourceFetchByUrl(context: Context, state: DatabaseState, sourceUrl: String, entriesCount: Int, feedHashPage: String?, feedHashBody: String?) {
        // An unknown url returns without writing or logging anything.
        val sourceId = SourceRepository.getSourceByUrl(context, state, sourceUrl)?.id ?: return
        setSourceFetch(context, state, sourceId, entriesCount, feedHashPage, feedHashBody)
    }

    /** Adds one to the source's consecutive error count. */
    fun addFetchError(context: Context, state: DatabaseState, sourceId: Long) {
        val file = writableFile(context, state) ?: return
        try {
            SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                val rows = db.compileStatement("UPDATE $tableName SET consecutive_errors = consecutive_errors + 1 WHERE source_id = ?")
                    .use { it.bindLong(1, sourceId); it.executeUpdateDelete() }
                // The first error for a source inserts a row with count 1 and the other columns
                // left to their defaults; two failed updates take the count from no row to 1 to 2.
                if (rows == 0) {
                    db.insert(tableName, null, ContentValues().apply {
                        put("source_id", sourceId)
                        put("consecutive_errors", 1)
                    })
                }
            }
        } catch (e: Exception) {
            AppLoggingRepository.error(context, state, "Source ID: $sourceId Exception when counting a fetch error", e.message)
        }
    }

    /**
     * Takes the first matching row; the query sets no order.
     */
    suspend fun getOperationalDataBySourceId(context: Context, state: DatabaseState, sourceId: Long): SourceOperationalData? =
        query(context, state, "source_id = ?", arrayOf(sourceId.toString())).firstOrNull()

    /** The operational data of every source. */
    fun getOperationalData(context: Context, state: DatabaseState): List<SourceOperationalData> =
        query(context, state, null, null)

    private fun query(context: Context, state: DatabaseState, where: String?, args: Array<String>?): List<SourceOperationalData> {
        // Unlike writes, read-only files are accepted; non-SQLite databases give an empty list.
        if (!state.isSQLite) return emptyList()
        val file = File(context.filesDir, state.localFileName).takeIf { it.exists() } ?: return emptyList()
        return try {
            SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.query(
                    tableName,
                    arrayOf("id", "source_id", "date_fetched", "number_of_entries", "page_hash", "body_hash", "consecutive_errors"),
                    where, args, null, null, null,
                ).use { c ->
                    generateSequence {
                        // generateSequence stops at the first null, returned once the cursor is
                        // exhausted; toList runs it while the cursor is still open.
                        if (!c.moveToNext()) null
                        else SourceOperationalData(
                            id = c.getLong(0),
                            source_id = c.getLong(1),
                            date_fetched = c.getString(2),
                            number_of_entries = if (c.isNull(3)) null else c.getInt(3),
                            page_hash = c.getString(4),
                            body_hash = c.getString(5),
                            consecutive_errors = c.getInt(6),
                        )
                    }.toList()
                }
            }
        } catch (e: Exception) {
            // Failures give an empty list, so updateOutdatedSources then skips no source for
            // errors.
            AppLoggingRepository.error(context, state, "Exception when getting source operational data", e.message)
            emptyList()
        }
    }

    /** True when dateFetched is null or more than an hour ago. */
    fun isFetchOutdated(dateFetched: String?): Boolean {
        // A source never fetched is always outdated.
        if (dateFetched == null) return true
        return try {
            // A value 59 minutes old is not outdated, while one 61 minutes old is.
            Instant.parse(dateFetched).isBefore(Instant.now().minus(1, ChronoUnit.HOURS))
        } catch (e: DateTimeParseException) {
            // Text Instant.parse cannot read also counts as outdated, so the source is fetched
            // again.
            true
        }
    }
}
