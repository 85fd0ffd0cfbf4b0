package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import java.io.File

// Deletes all entries from a given source (identified by sourceId+sourceUrl) if the active database is a writable SQLite file.
internal suspend fun deleteEntriesForSource(activeDatabaseState: DatabaseState?, context: Context, sourceId: Long?, sourceUrl: String): Pair<Boolean, Int> {
    // Only support local SQLite databases that are not read-only
    if (activeDatabaseState == null || !activeDatabaseState.isSQLite || activeDatabaseState.isReadOnly) {
        return Pair(false, 0)
    }

    // The file sits in the app's private files directory; if it is missing, the function returns
    // (false, 0) without opening anything.
    val dbFile = File(context.filesDir, activeDatabaseState.localFileName)
    if (!dbFile.exists()) {
        return Pair(false, 0)
    }

    var db: SQLiteDatabase? = null
    try {
        db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        val affected = EntrySqliteRepository.deleteEntriesForSource(db, sourceId, sourceUrl)
        db.close()
        // Success with the repository's deleted-row count; zero matching rows still counts as
        // success, so callers must read the second value.
        return Pair(true, affected)
    } catch (e: Exception) {
        db?.close()
        AppLoggingRepository.error(context, activeDatabaseState, "Source:$sourceId. Removing source entries in ${object {}.javaClass.enclosingMethod?.name}", e.message)
        e.printStackTrace()
        return Pair(false, 0)
    }
}
