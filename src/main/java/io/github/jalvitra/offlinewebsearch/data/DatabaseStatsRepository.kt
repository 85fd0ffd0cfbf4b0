/*
 * Reads row counts from a locally stored SQLite database file that a DatabaseState points to, on
 * the IO dispatcher. getStats fills a fixed DatabaseStats record, and getRepositoryCounts builds a
 * map over every entry in RepositoryList.repositories. Both skip non-".db" states and files
 * missing from filesDir, open the file read-only and close it before returning. On any failure
 * they log through AppLoggingRepository and still return the partial results.
 */
package io.github.jalvitra.offlinewebsearch.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.repositories.AppLoggingRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.EntryRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.EntryTransitionHistoryRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.EntryVisitHistoryRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.RepositoryInterface
import io.github.jalvitra.offlinewebsearch.data.repositories.RepositoryList
import io.github.jalvitra.offlinewebsearch.data.repositories.SocialDataRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DatabaseStatsRepository {

    suspend fun getStats(context: Context, state: DatabaseState): DatabaseStats = withContext(Dispatchers.IO) {
        // An unsupported extension or a missing file yields DatabaseStats() with no arguments,
        // without opening anything.
        if (state.extension != ".db") {
            return@withContext DatabaseStats()
        }

        val localFile = File(context.filesDir, state.localFileName)
        if (!localFile.exists()) {
            return@withContext DatabaseStats()
        }

        // Each count starts as null, so if a query throws, the counts read before it survive and
        // the later ones stay null in the result.
        var entryCount: Long? = null
        var searchViewCount: Long? = null
        var sourceCount: Long? = null
        var configurationEntryCount: Long? = null
        var entryTransitionHistoryCount: Long? = null
        var entryVisitHistoryCount: Long? = null
        var socialDataCount: Long? = null

        try {
            SQLiteDatabase.openDatabase(localFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                entryCount = EntryRepository.getRowCount(db)
                // The searchview and configurationentry tables are counted with the raw
                // getTableCount helper, which returns null rather than throwing.
                searchViewCount = db.getTableCount("searchview")
                sourceCount = SourceRepository.getRowCount(db)
                configurationEntryCount = db.getTableCount("configurationentry")
                entryTransitionHistoryCount = EntryTransitionHistoryRepository.getRowCount(db)
                entryVisitHistoryCount = EntryVisitHistoryRepository.getRowCount(db)
                socialDataCount = SocialDataRepository.getRowCount(db)
            }
        } catch (e: Exception) {
            // The error is logged and swallowed, so the caller always receives a DatabaseStats,
            // never an exception.
            AppLoggingRepository.error(
                context,
                state,
                "Database: ${state.displayName} Exception in ${object {}.javaClass.enclosingMethod?.name}",
                e.message
            )
            e.printStackTrace()
        }

        return@withContext DatabaseStats(
            entryCount,
            searchViewCount,
            sourceCount,
            configurationEntryCount,
            entryTransitionHistoryCount,
            entryVisitHistoryCount,
            socialDataCount
        )
    }

    suspend fun getRepositoryCounts(context: Context, state: DatabaseState): Map<RepositoryInterface, Long> =
        withContext(Dispatchers.IO) {
            if (state.extension != ".db") {
                return@withContext emptyMap()
            }

            val localFile = File(context.filesDir, state.localFileName)
            if (!localFile.exists()) {
                return@withContext emptyMap()
            }

            // Only repositories counted before a failure appear in the map. An exception on the
            // third repository leaves just the first two keys.
            val counts = mutableMapOf<RepositoryInterface, Long>()
            try {
                SQLiteDatabase.openDatabase(localFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    for (repository in RepositoryList.repositories) {
                        counts[repository] = repository.getRowCount(db)
                    }
                }
            } catch (e: Exception) {
                AppLoggingRepository.error(
                    context,
                    state,
                    "Database: ${state.displayName} Exception in ${object {}.javaClass.enclosingMethod?.name}",
                    e.message
                )
                e.printStackTrace()
            }
            counts
        }

    /**
     * Counts rows with SELECT COUNT(*) and gives null instead of throwing, for example when the
     * table does not exist.
     */
    internal fun SQLiteDatabase.getTableCount(tableName: String): Long? {
        return try {
            this.rawQuery("SELECT COUNT(*) FROM $tableName", null).use { cursor ->
                if (cursor.moveToFirst()) {
                    // This return leaves getTableCount itself, and use still closes the cursor
                    // first.
                    return cursor.getLong(0)
                }
            }
            // Reached when the query returns no first row.
            null
        } catch (e: Exception) {
            null
        }
    }
}
