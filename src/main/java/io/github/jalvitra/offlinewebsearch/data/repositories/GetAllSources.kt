/*
 * Reads every source row, ordered by url then title, from the active SQLite database file opened
 * read-only, turning each row into a Source with SourceRepository.cursorToSource. It never throws:
 * a null or non-SQLite state, a missing file or a failed query all return what has been collected
 * so far.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import java.io.File

/**
 * Gets all sources from the database
 */
suspend fun getAllSources(
    activeDatabaseState: DatabaseState?,
    context: Context
): List<Source> {
    // Rows added before an exception stay here, so a failure midway returns a partial list.
    val result = mutableListOf<Source>()
    
    // Only read from SQLite databases
    if (activeDatabaseState == null || !activeDatabaseState.isSQLite) {
        return result
    }
    
    val dbFile = File(context.filesDir, activeDatabaseState.localFileName)
    if (!dbFile.exists()) {
        return result
    }
    
    // Declared outside the try so the catch can close a connection opened before the failure.
    var db: SQLiteDatabase? = null
    try {
        db = SQLiteDatabase.openDatabase(
            dbFile.absolutePath,
            null,
            SQLiteDatabase.OPEN_READONLY
        )
        
        val query = "SELECT id, enabled, url, title, favicon, source_type, age, auto_tag, language FROM ${SourceRepository.tableName} ORDER BY url, title"
        
        val cursor = db.rawQuery(query, null)
        // use closes the cursor even when cursorToSource throws.
        cursor.use {
            while (it.moveToNext()) {
                val source = SourceRepository.cursorToSource(it)
                result.add(source)
            }
        }
        
        db.close()
    } catch (e: Exception) {
        db?.close()
        // The anonymous object's enclosing method gives this function's JVM name for the log line.
        val functionName = object {}.javaClass.enclosingMethod?.name
        AppLoggingRepository.error(context, activeDatabaseState, "Exception when getting all sources in ${functionName}")
        e.printStackTrace()
    }
    
    return result
}
