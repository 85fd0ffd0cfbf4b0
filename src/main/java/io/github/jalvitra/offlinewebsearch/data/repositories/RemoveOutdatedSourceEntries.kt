/*
 * Opens the state's SQLite file read-write on the IO dispatcher and deletes a source's entries
 * whose links are not in validLinks, through EntrySqliteRepository.removeOutdatedSourceEntries. It
 * returns true with the count on success, and false with 0 for a null, non-SQLite or read-only
 * state, a missing file, or an error, which is logged.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import io.github.jalvitra.offlinewebsearch.data.DatabaseState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.File

suspend fun removeOutdatedSourceEntriesFromDatabaseFile(
    dbState: DatabaseState?,
    context: Context,
    source: Source,
    validLinks: Set<String>,
): Pair<Boolean, Int> = withContext(Dispatchers.IO) {
    if (dbState == null || !dbState.isSQLite || dbState.isReadOnly) {
        return@withContext Pair(false, 0)
    }

    val dbFile = File(context.filesDir, dbState.localFileName)
    if (!dbFile.exists()) {
        return@withContext Pair(false, 0)
    }

    var db: SQLiteDatabase? = null
    try {
        db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        val deletedCount = EntrySqliteRepository.removeOutdatedSourceEntries(db, source, validLinks)
        db.close()
        return@withContext Pair(true, deletedCount)

    } catch (e: Exception) {
        db?.close()
        // Name of the enclosing method, used in the log message
        val functionName = object {}.javaClass.enclosingMethod?.name
        AppLoggingRepository.error(
            context,
            dbState,
            "Removing outdated source entries in $functionName",
            e.message,
        )
        e.printStackTrace()
    }

    // Reached only after the catch; both early returns and the success path leave before this
    // line.
    Pair(false, 0)
}
