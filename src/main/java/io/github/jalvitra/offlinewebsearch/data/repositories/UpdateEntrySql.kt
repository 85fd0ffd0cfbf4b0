/*
 * Replaces the title and description of one entry in the state's database file on the IO
 * dispatcher and returns whether any row changed. It returns false for an extension other than
 * ".db", a read-only state, a missing file, or an error, which is logged.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import io.github.jalvitra.offlinewebsearch.data.DatabaseState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.File

suspend fun updateEntryInDatabaseFile(
    dbState: DatabaseState,
    context: Context,
    id: Long?,
    originalLink: String?,
    newTitle: String?,
    newDescription: String?,
): Boolean = withContext(Dispatchers.IO) {
    if (dbState.extension != ".db") {
        return@withContext false
    }

    if (dbState.isReadOnly) {
        return@withContext false
    }

    val dbFile = File(context.filesDir, dbState.localFileName)
    if (!dbFile.exists()) {
        return@withContext false
    }

    var db: SQLiteDatabase? = null
    try {
        db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        // A null newTitle or newDescription writes NULL and clears that column.
        val values = ContentValues().apply {
            put("title", newTitle)
            put("description", newDescription)
        }
        // The id wins when present; originalLink is used only without an id, and then updates
        // every row with that link. With neither, nothing is updated.
        val rowsUpdated = when {
            id != null -> {
                db.update(EntrySqliteRepository.tableName, values, "id = ?", arrayOf(id.toString()))
            }
            !originalLink.isNullOrEmpty() -> {
                db.update(EntrySqliteRepository.tableName, values, "link = ?", arrayOf(originalLink))
            }
            else -> 0
        }
        db.close()
        return@withContext rowsUpdated > 0
    } catch (e: Exception) {
        db?.close()
        // Name of the enclosing method, used in the log message
        val functionName = object {}.javaClass.enclosingMethod?.name
        AppLoggingRepository.error(context, dbState, "Entry:$id Updating entry in $functionName", e.message)
        e.printStackTrace()
    }

    false
}
