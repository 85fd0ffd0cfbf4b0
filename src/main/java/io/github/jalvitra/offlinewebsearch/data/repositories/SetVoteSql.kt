/*
 * Stores a vote as page_rating_votes of one entry in the state's database file, on the IO
 * dispatcher. It returns true with the stored value when a row changed. Otherwise it returns false
 * with null: for a null state or id, an extension other than ".db", a read-only state, a missing
 * file, no row with that id, or a logged error.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import io.github.jalvitra.offlinewebsearch.data.DatabaseState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.File

suspend fun setVoteInDatabaseFile(
    dbState: DatabaseState?,
    id: Long?,
    context: Context,
    vote: Int,
): Pair<Boolean, Int?> = withContext(Dispatchers.IO) {
    if (dbState == null || id == null) {
        return@withContext Pair(false, null)
    }

    // This helper checks the extension, where the other helpers check isSQLite.
    if (dbState.extension != ".db") {
        return@withContext Pair(false, null)
    }

    if (dbState.isReadOnly) {
        return@withContext Pair(false, null)
    }

    val dbFile = File(context.filesDir, dbState.localFileName)
    if (!dbFile.exists()) {
        return@withContext Pair(false, null)
    }

    var db: SQLiteDatabase? = null
    try {
        db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        // Votes are clamped to -100 through 100, so 250 is stored and returned as 100.
        val normalizedVote = vote.coerceIn(-100, 100)
        val values = ContentValues().apply {
            put("page_rating_votes", normalizedVote)
        }
        val rowsUpdated = db.update(EntrySqliteRepository.tableName, values, "id = ?", arrayOf(id.toString()))
        db.close()
        return@withContext if (rowsUpdated > 0) Pair(true, normalizedVote) else Pair(false, null)
    } catch (e: Exception) {
        db?.close()
        // Name of the enclosing method, used in the log message
        val functionName = object {}.javaClass.enclosingMethod?.name
        AppLoggingRepository.error(context, dbState, "Entry:$id Setting vote in $functionName", e.message)
        e.printStackTrace()
    }

    Pair(false, null)
}
