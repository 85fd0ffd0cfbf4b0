package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import java.io.File

// Deletes an entry using its numeric id if provided, otherwise attempts to resolve an entry by link and delete it.
suspend fun deleteEntry(id: Long?, context: Context, activeDatabaseState: DatabaseState, link: String?): Boolean {
    // If id provided, prefer deleting by id
    if (id != null) {
        // With an id, the SQLite and read-only checks below are skipped; deleteById decides, and
        // only its success flag is returned.
        return EntrySqliteRepository.deleteById(context, activeDatabaseState, id).first
    }

    if (!activeDatabaseState.isSQLite || activeDatabaseState.isReadOnly) {
        return false
    }

    val dbFile = File(context.filesDir, activeDatabaseState.localFileName)
    if (!dbFile.exists()) {
        return false
    }

    var db: SQLiteDatabase? = null
    return try {
        db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        // Try to find entry by link
        var foundId: Long? = null
        // A null or empty link skips the lookup, leaving foundId null so the function returns
        // false.
        if (!link.isNullOrEmpty()) {
            // LIMIT 1: if several rows share the link, only the first one found is deleted.
            val cur = db.rawQuery("SELECT id FROM ${EntrySqliteRepository.tableName} WHERE link = ? LIMIT 1", arrayOf(link))
            cur.use {
                if (it.moveToFirst()) foundId = it.getLong(0)
            }
        }
        // Closed before deleteById, which opens its own access from context and state.
        db.close()
        if (foundId == null) return false

        // Delete the resolved entry by its id
        return EntrySqliteRepository.deleteById(context, activeDatabaseState, foundId).first
    } catch (e: Exception) {
        db?.close()
        AppLoggingRepository.error(context, activeDatabaseState, "Entry:$id. Removing entry in ${object {}.javaClass.enclosingMethod?.name}", e.message)
        e.printStackTrace()
        false
    }
}
