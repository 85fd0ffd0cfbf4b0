package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import java.io.File

// Increments the visit counter for an entry (page_rating_visits) if the active database is a writable SQLite file.
// Returns true when the UPDATE was executed successfully (note: affected rows depend on id/link match).
suspend fun incrementVisitSql(activeDatabaseState: DatabaseState?, context: Context, id: Long?, link: String?): Boolean {
    // Only support local SQLite databases that are not read-only
    if (activeDatabaseState == null) {
        return false
    }

    // SQLite is recognised here only by the ".db" extension, not by isSQLite.
    if (activeDatabaseState.extension != ".db") {
        return false
    }

    if (activeDatabaseState.isReadOnly) {
        return false
    }

    val dbFile = File(context.filesDir, activeDatabaseState.localFileName)
    if (!dbFile.exists()) {
        return false
    }

    var db: SQLiteDatabase? = null
    return try {
        db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        // id takes precedence over link; with neither, no UPDATE runs, yet true is still returned.
        if (id != null) {
            // COALESCE turns a NULL counter into 0 first, so NULL becomes 1 instead of staying
            // NULL.
            db.execSQL("UPDATE ${EntrySqliteRepository.tableName} SET page_rating_visits = COALESCE(page_rating_visits, 0) + 1 WHERE id = ?", arrayOf(id.toString()))
        } else if (!link.isNullOrEmpty()) {
            db.execSQL("UPDATE ${EntrySqliteRepository.tableName} SET page_rating_visits = COALESCE(page_rating_visits, 0) + 1 WHERE link = ?", arrayOf(link))
        }
        db.close()
        // true only means nothing threw; an id or link matching no row still returns true.
        true
    } catch (e: Exception) {
        db?.close()
        AppLoggingRepository.error(context, activeDatabaseState, "Entry:$id incrementing visits in ${object {}.javaClass.enclosingMethod?.name}", e.message)
        e.printStackTrace()
        false
    }
}
