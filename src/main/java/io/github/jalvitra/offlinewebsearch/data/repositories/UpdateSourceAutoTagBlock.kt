/*
 * Writes the auto_tag column of a single source row in the active local SQLite database file. Each
 * call opens its own read-write connection and closes it before returning. The returned pair holds
 * success and, on failure, a message. An exception is logged and turned into a failure pair rather
 * than rethrown.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import java.io.File

suspend fun updateSourceAutoTag(
    activeDatabaseState: DatabaseState?,
    context: Context,
    id: Long,
    autoTag: String
): Pair<Boolean, String?> {
    // A missing, non-SQLite or read-only state is rejected before the file system is touched.
    if (activeDatabaseState == null || !activeDatabaseState.isSQLite || activeDatabaseState.isReadOnly) {
        return false to "Database is not writable"
    }

    val dbFile = File(context.filesDir, activeDatabaseState.localFileName)
    if (!dbFile.exists()) {
        return false to "Database file not found"
    }

    var db: SQLiteDatabase? = null
    return try {
        db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        val values = ContentValues().apply {
            // A tag longer than 1000 characters is cut to its first 1000, so a 1500-character
            // value stores 1000.
            put("auto_tag", autoTag.take(1000))
        }
        val rowsUpdated = db.update(
            SourceRepository.tableName,
            values,
            "id = ?",
            arrayOf(id.toString())
        )
        db.close()

        // Zero rows means no row matched that id, even though the update itself ran without error.
        if (rowsUpdated > 0) {
            true to null
        } else {
            false to "No rows updated; source may not exist"
        }
    } catch (e: Exception) {
        db?.close()
        AppLoggingRepository.error(
            context, activeDatabaseState, "Source ID: $id Exception when updating source auto_tag in ${object {}.javaClass.enclosingMethod?.name}"
        )
        e.printStackTrace()
        false to (e.message ?: "Unknown SQL error")
    }
}
