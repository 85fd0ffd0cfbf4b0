/*
 * Reads, counts, inserts and deletes link entries in a SQLite database file chosen by a
 * DatabaseState. Each suspend entry point goes through withDatabaseFile, which opens the file on
 * the IO dispatcher in the needed mode and turns a missing file or an exception into a fallback
 * value. Searches build a parameterized WHERE clause from the parsed query and filters.
 * queryEntries then reads entries joined with their social data, and loads their tags in a second
 * query that reuses the same clause and arguments. Deletions run in a transaction and clear the
 * tag, social data, read-later and visit rows before the entries themselves.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.OrderBy
import io.github.jalvitra.offlinewebsearch.util.DateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Maps each sort order to an ORDER BY term using the l and s aliases of from; stars and followers
 * use COALESCE so entries without a social data row sort as 0 instead of NULL.
 */
private fun OrderBy.toSqlColumn(): String {
    return when (this) {
        OrderBy.PAGE_RATING_VOTES -> "l.page_rating_votes DESC"
        OrderBy.PAGE_RATING_VISITS_DESC -> "l.page_rating_visits DESC"
        OrderBy.PAGE_RATING_VISITS_ASC -> "l.page_rating_visits ASC"
        OrderBy.DATE_CREATED -> "l.date_created DESC"
        OrderBy.DATE_PUBLISHED -> "l.date_published DESC"
        OrderBy.STARS_DESC -> "COALESCE(s.stars, 0) DESC"
        OrderBy.STARS_ASC -> "COALESCE(s.stars, 0) ASC"
        OrderBy.FOLLOWERS_COUNT_DESC -> "COALESCE(s.followers_count, 0) DESC"
        OrderBy.FOLLOWERS_COUNT_ASC -> "COALESCE(s.followers_count, 0) ASC"
    }
}

/**
 * Runs block on the state's database file (in context.filesDir, only when isSQLite; writable only
 * when not isReadOnly). Without such a file it returns fallback; an error is logged with action
 * and also returns fallback.
 */
internal suspend fun <T> withDatabaseFile(
    context: Context,
    state: DatabaseState?,
    writable: Boolean,
    fallback: T,
    action: String,
    block: (SQLiteDatabase) -> T,
): T = withContext(Dispatchers.IO) {
    // A null state, a non-SQLite state, or a write request on a read-only state returns fallback
    // without touching the file.
    if (state == null || !state.isSQLite || (writable && state.isReadOnly)) return@withContext fallback
    val file = File(context.filesDir, state.localFileName)
    if (!file.exists()) return@withContext fallback
    try {
        val flags = if (writable) SQLiteDatabase.OPEN_READWRITE else SQLiteDatabase.OPEN_READONLY
        // use closes the database after block, also when block throws; the exception then reaches
        // the catch below.
        SQLiteDatabase.openDatabase(file.absolutePath, null, flags).use(block)
    } catch (e: Exception) {
        // Errors from opening and from block both end here, so a caller cannot tell a failure from
        // an empty result; for insertEntry, null means either.
        AppLoggingRepository.error(context, state, action, e.message)
        e.printStackTrace()
        fallback
    }
}

object EntrySqliteRepository {
    /**
     * Also used by the update and vote helpers in other files, so renaming the table affects them
     * too.
     */
    const val tableName = "linkdatamodel"

    /** The columns a search clause may name; tag stands for the entry's tags. */
    private val searchFields = setOf(
        "id", "link", "title", "description", "thumbnail", "author", "language", "date_published", "date_created",
        "date_dead_since", "age", "page_rating_votes", "page_rating_visits", "source_id", "source_url", "tag",
    )

    /**
     * The LEFT JOIN keeps entries without a social data row; their s columns come back NULL.
     */
    private val from = "$tableName l LEFT JOIN ${SocialDataRepository.tableName} s ON s.entry_id = l.id"

    /**
     * The order here is the index order cursorToEntry reads: 0–14 are entry columns, 15 is s.id,
     * 16–24 are social fields; moving a column means changing both.
     */
    private const val columns = "l.id, l.link, l.title, l.description, l.thumbnail, l.author, l.language, " +
        "l.date_published, l.date_created, l.date_dead_since, l.age, l.page_rating_votes, l.page_rating_visits, " +
        "l.source_id, l.source_url, s.id, s.thumbs_up, s.thumbs_down, s.view_count, s.rating, s.upvote_ratio, " +
        "s.upvote_diff, s.upvote_view_ratio, s.stars, s.followers_count"

    suspend fun getPageFromSql(
        context: Context,
        state: DatabaseState?,
        searchQuery: String?,
        orderBy: OrderBy,
        offset: Int,
        pageSize: Int,
        filterByVisited: Boolean,
        filterByReadLater: Boolean,
    ): List<Entry> = withDatabaseFile(context, state, false, emptyList(), "Reading entries in getPageFromSql") { db ->
        val (where, args) = whereClause(searchQuery, filterByVisited, filterByReadLater)
        // LIMIT ? OFFSET ? come last in the statement, so pageSize and offset are appended after
        // the where arguments. The trailing l.id breaks ties so pages neither overlap nor skip
        // rows; offset 40 with pageSize 20 gives rows 41 to 60.
        queryEntries(db, where, args + pageSize.toString() + offset.toString(), "ORDER BY ${orderBy.toSqlColumn()}, l.id LIMIT ? OFFSET ?")
    }

    /** The number of entries getPageFromSql finds for this search over all pages. */
    suspend fun countFromSql(
        context: Context,
        state: DatabaseState?,
        searchQuery: String?,
        filterByVisited: Boolean,
        filterByReadLater: Boolean,
    ): Int = withDatabaseFile(context, state, false, 0, "Counting entries in countFromSql") { db ->
        val (where, args) = whereClause(searchQuery, filterByVisited, filterByReadLater)
        // Counts from the entries table alone, without the join; this works because whereClause
        // names only l columns and subqueries.
        db.rawQuery("SELECT COUNT(*) FROM $tableName l $where", args).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    suspend fun deleteById(context: Context, state: DatabaseState, id: Long?): Pair<Boolean, String?> {
        // A null id returns at once, without opening the database.
        if (id == null) return false to "Entry has no id"
        // Deleting is a write, so a read-only state gets the fallback pair from withDatabaseFile.
        return withDatabaseFile(context, state, true, false to "Entry $id was not deleted", "Entry:$id. Removing entry in deleteById") { db ->
            val deleted = deleteEntriesWhere(db, "id = ?", arrayOf(id.toString())) > 0
            deleted to if (deleted) null else "Entry $id not found"
        }
    }

    /**
     * Runs inside the caller's open database; a source with neither an id nor a non-blank URL
     * deletes nothing and returns 0.
     */
    fun deleteEntriesForSource(db: SQLiteDatabase, sourceId: Long?, sourceUrl: String): Int {
        val (where, args) = sourceWhere(sourceId, sourceUrl) ?: return 0
        return deleteEntriesWhere(db, where, args)
    }

    /** Deletes the source's entries whose link is not in validLinks; returns their number. */
    fun removeOutdatedSourceEntries(db: SQLiteDatabase, source: Source, validLinks: Set<String>): Int {
        val (where, args) = sourceWhere(source.id, source.url) ?: return 0
        // The cursor is read to the end and closed before any delete runs; only ids whose link is
        // missing from validLinks are kept.
        val outdated = db.rawQuery("SELECT id, link FROM $tableName WHERE $where", args).use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) to c.getString(1) else null }
                .filter { it.second !in validLinks }.map { it.first }.toList()
        }
        // Each entry is deleted in its own transaction, so a failure midway leaves earlier
        // deletions in place.
        return outdated.sumOf { deleteEntriesWhere(db, "id = ?", arrayOf(it.toString())) }
    }

    /** The entry of the database with exactly this link, or null. */
    suspend fun getEntryByLink(context: Context, state: DatabaseState?, link: String): Entry? =
        withDatabaseFile(context, state, false, null, "Reading entry in getEntryByLink") { db ->
            queryEntries(db, "WHERE l.link = ?", arrayOf(link), "LIMIT 1").firstOrNull()
        }

    /** Inserts entry with its tags; returns the new id, or null when nothing was inserted. */
    suspend fun insertEntry(context: Context, state: DatabaseState, entry: Entry): Long? =
        withDatabaseFile(context, state, true, null, "Url: ${entry.link} Adding entry in insertEntry") { db ->
            db.beginTransaction()
            // The insert and writeTags share one transaction; if writeTags throws, endTransaction
            // runs without setTransactionSuccessful and the entry row is rolled back too.
            try {
                val id = db.insert(tableName, null, ContentValues().apply {
                    put("link", entry.link)
                    put("title", entry.title)
                    put("description", entry.description)
                    put("thumbnail", entry.thumbnail)
                    put("author", entry.author)
                    put("language", entry.language)
                    put("date_published", entry.date_published)
                    // A missing date_created gets the current timestamp, and missing ratings are
                    // stored as 0 rather than NULL.
                    put("date_created", entry.date_created ?: DateUtils.currentIsoTimestamp)
                    put("date_dead_since", entry.date_dead_since)
                    put("age", entry.age)
                    put("page_rating_votes", entry.page_rating_votes ?: 0)
                    put("page_rating_visits", entry.page_rating_visits ?: 0)
                    put("source_id", entry.source_id)
                    put("source_url", entry.source_url)
                }).takeIf { it != -1L }
                if (id != null) EntryCompactedTagsRepository.writeTags(db, id, entry.tags)
                db.setTransactionSuccessful()
                id
            } finally {
                db.endTransaction()
            }
        }

    /**
     * The WHERE clause of a search: every value is a parameter, and field names come only from
     * searchFields.
     */
    private fun whereClause(searchQuery: String?, filterByVisited: Boolean, filterByReadLater: Boolean): Pair<String, Array<String>> {
        // terms and args grow in step: each ? in terms has its argument at the matching position.
        val terms = mutableListOf<String>()
        val args = mutableListOf<String>()
        // A null query is parsed as an empty string, and only fields in searchFields are allowed.
        for (part in ParsedQuery.parse(searchQuery.orEmpty(), searchFields)) {
            when (part) {
                is ParsedQuery.FullText -> {
                    terms += "(l.title LIKE ? OR l.description LIKE ? OR l.link LIKE ?)"
                    // One pattern per column; the term kotlin gives three %kotlin% arguments.
                    repeat(3) { args += "%${part.term}%" }
                }
                is ParsedQuery.FieldExact -> {
                    terms += fieldTerm(part.field, "= ?")
                    args += part.term
                }
                is ParsedQuery.FieldContains -> {
                    terms += fieldTerm(part.field, "LIKE ?")
                    args += "%${part.term}%"
                }
            }
        }
        // The filters add no parameters, so appending them after the search terms keeps args
        // aligned.
        if (filterByVisited) terms += "l.id IN (SELECT entry_id FROM ${EntryVisitHistoryRepository.tableName})"
        if (filterByReadLater) terms += "l.id IN (SELECT entry_id FROM ${ReadLaterRepository.tableName})"
        // Terms are joined with AND; with no terms the clause is empty and every entry matches.
        val where = if (terms.isEmpty()) "" else terms.joinToString(" AND ", prefix = "WHERE ")
        return where to args.toTypedArray()
    }

    /**
     * The field goes into SQL as text, so it must come from searchFields; tag becomes a subquery
     * on the tags table with the same condition.
     */
    private fun fieldTerm(field: String, condition: String): String =
        if (field == "tag") "l.id IN (SELECT entry_id FROM ${EntryCompactedTagsRepository.tableName} WHERE tag $condition)"
        else "l.$field $condition"

    /** The entries of `SELECT ... where tail`, with their social data and tags. */
    private fun queryEntries(db: SQLiteDatabase, where: String, args: Array<String>, tail: String): List<Entry> {
        val entries = db.rawQuery("SELECT $columns FROM $from $where $tail", args).use { c ->
            generateSequence { if (c.moveToNext()) cursorToEntry(c) else null }.toList()
        }
        val tags = mutableMapOf<Long, MutableList<String>>()
        // The subquery repeats where and tail, so with LIMIT and OFFSET it selects the same page
        // of ids, and args fit because the placeholders appear in the same order. Rows come
        // ordered by id, so each entry's tags keep that order.
        db.rawQuery(
            "SELECT entry_id, tag FROM ${EntryCompactedTagsRepository.tableName} " +
                "WHERE entry_id IN (SELECT l.id FROM $from $where $tail) ORDER BY id", args
        ).use { c ->
            while (c.moveToNext()) tags.getOrPut(c.getLong(0)) { mutableListOf() }.add(c.getString(1))
        }
        // Entries without tag rows are returned as read from the cursor.
        return entries.map { entry -> tags[entry.id]?.let { entry.copy(tags = it) } ?: entry }
    }

    /**
     * Keeps NULL as null instead of relying on what getInt gives for NULL.
     */
    private fun Cursor.intOrNull(index: Int): Int? = if (isNull(index)) null else getInt(index)

    /**
     * socialData is null when s.id is NULL, meaning the join found no social data row.
     */
    private fun cursorToEntry(c: Cursor) = Entry(
        id = c.getLong(0),
        link = c.getString(1),
        title = c.getString(2),
        description = c.getString(3),
        thumbnail = c.getString(4),
        author = c.getString(5),
        language = c.getString(6),
        date_published = c.getString(7),
        date_created = c.getString(8),
        date_dead_since = c.getString(9),
        age = c.intOrNull(10),
        page_rating_votes = c.intOrNull(11),
        page_rating_visits = c.intOrNull(12),
        source_id = if (c.isNull(13)) null else c.getLong(13),
        source_url = c.getString(14),
        socialData = if (c.isNull(15)) null else SocialData(
            thumbsUp = c.intOrNull(16),
            thumbsDown = c.intOrNull(17),
            viewCount = c.intOrNull(18),
            rating = c.intOrNull(19),
            upvoteRatio = c.intOrNull(20),
            upvoteDiff = c.intOrNull(21),
            upvoteViewRatio = c.intOrNull(22),
            stars = c.intOrNull(23),
            followersCount = c.intOrNull(24),
        ),
    )

    /** Entries of a source: by its id when it has one, or by its URL when that is not blank. */
    private fun sourceWhere(sourceId: Long?, sourceUrl: String): Pair<String, Array<String>>? {
        // When both exist they are joined by OR; id 7 with URL x gives "source_id = ? OR
        // source_url = ?" and args ["7", "x"].
        val terms = listOfNotNull(sourceId?.let { "source_id = ?" to it.toString() }, sourceUrl.takeIf { it.isNotBlank() }?.let { "source_url = ?" to it })
        if (terms.isEmpty()) return null
        return terms.joinToString(" OR ") { it.first } to terms.map { it.second }.toTypedArray()
    }

    /** Deletes the entries matching where, with their tags, social data, read-later and visit rows. */
    private fun deleteEntriesWhere(db: SQLiteDatabase, where: String, args: Array<String>): Int {
        db.beginTransaction()
        try {
            // The child tables go first because their subquery selects ids from the entries table
            // and would match nothing once those rows are gone; the one transaction makes all
            // deletes succeed or none.
            for (table in listOf(EntryCompactedTagsRepository, SocialDataRepository, ReadLaterRepository, EntryVisitHistoryRepository)) {
                db.delete(table.tableName, "entry_id IN (SELECT id FROM $tableName WHERE $where)", args)
            }
            // Only the count of entry rows is returned, not the related rows.
            val deleted = db.delete(tableName, where, args)
            db.setTransactionSuccessful()
            return deleted
        } finally {
            db.endTransaction()
        }
    }
}
