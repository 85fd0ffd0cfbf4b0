package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url

object SourceRepository : RepositoryInterface {
    override val tableName = "sourcedatamodel"

    val sourceTitleCache: MutableMap<Pair<String, Long>, String> = mutableMapOf()

    fun cursorToSource(cursor: Cursor): Source = Source() // SKELETON

    suspend fun getSourceById(context: Context, state: DatabaseState?, sourceId: Long): Source? = null // SKELETON

    /** The source's non-blank title, cached per database file. */
    suspend fun getSourceTitleById(context: Context, state: DatabaseState?, sourceId: Long): String? = null // SKELETON

    suspend fun getSourceByUrl(context: Context, state: DatabaseState?, url: String): Source? = null // SKELETON

    suspend fun getAllSources(context: Context, state: DatabaseState): List<Source> = emptyList() // SKELETON

    suspend fun getSourcesByFetchTime(context: Context, state: DatabaseState): List<Source> = emptyList() // SKELETON

    suspend fun deleteSource(context: Context, state: DatabaseState?, sourceId: Long?, deleteEntries: Boolean): Pair<Boolean, String?> = false to null // SKELETON

    /** Refreshes the outdated enabled sources; returns how many were refreshed. */
    suspend fun updateOutdatedSources(context: Context, state: DatabaseState): Int = 0 // SKELETON

    fun insertSourceEntries(db: SQLiteDatabase, entries: List<Entry>, source: Source): Int = 0 // SKELETON

    suspend fun updateSourceMetaAndEntries(context: Context, state: DatabaseState, urlObj: Url, source: Source): Pair<Boolean, String> = false to "" // SKELETON

    suspend fun updateSourceMetadata(context: Context, state: DatabaseState, urlObj: Url): Pair<Boolean, String?> = false to null // SKELETON

    suspend fun fetchAndInsertSourceEntries(context: Context, state: DatabaseState, urlObj: Url, source: Source): Pair<Boolean, String> = false to "" // SKELETON
}

object SourceOperationalDataRepository : RepositoryInterface {
    override val tableName = "sourceoperationaldata"

    suspend fun setSourceFetch(context: Context, state: DatabaseState, sourceId: Long, entriesCount: Int, feedHashTail: String?, feedHashBody: String?) {
        // SKELETON
    }

    suspend fun setSourceFetchByUrl(context: Context, state: DatabaseState, sourceUrl: String, entriesCount: Int, feedHashTail: String?, feedHashBody: String?) {
        // SKELETON
    }

    suspend fun getOperationalDataBySourceId(context: Context, state: DatabaseState, sourceId: Long): SourceOperationalData? = null // SKELETON

    /** True when dateFetched is null or more than an hour ago. */
    fun isFetchOutdated(dateFetched: String?): Boolean = true // SKELETON
}
