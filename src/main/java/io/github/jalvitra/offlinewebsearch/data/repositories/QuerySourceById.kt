/*
 * Fetches one source by its numeric id from the active SQLite database file in the app's files
 * directory, which is opened read-only and closed after the query. A missing state, a non-SQLite
 * state, an absent file, an unmatched id or an exception all return null.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import java.io.File

internal suspend fun SourceRepository.querySourceById(
    activeDatabaseState: DatabaseState?,
    context: Context,
    sourceId: Long,
): Source? {

    // Only SQLite-backed states have a local file to read.
    if ((activeDatabaseState == null) || (!activeDatabaseState.isSQLite)) {
        return null
    }
    val dbFile = File(context.filesDir, activeDatabaseState.localFileName)
    if (!dbFile.exists()) return null

    return try {
        SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use {
            // The id is bound as a parameter, so 42 is passed as "42", and LIMIT 1 keeps at most
            // one row.
            val cursor = it.rawQuery(
                "SELECT id, enabled, url, title, favicon, source_type, age, auto_tag, language " +
                        "FROM ${tableName} WHERE id = ? LIMIT 1",
                arrayOf(sourceId.toString())
            )
            cursor.use {
                if (cursor.moveToFirst()) {
                    cursorToSource(cursor)
                } else {
                    null
                }
            }
        }
    } catch (e: Exception) {
        AppLoggingRepository.error(
            context,
            activeDatabaseState,
            "Source ID: $sourceId Exception when getting source properties in ${object {}.javaClass.enclosingMethod?.name}"
        )
        e.printStackTrace()
        null
    }
}
