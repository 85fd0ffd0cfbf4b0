/*
 * Fetches the source whose url column exactly equals the given string from the active SQLite
 * database file, which is opened read-only and closed by use blocks after the query. A blank url,
 * a missing or non-SQLite state, an absent file, no match or an exception all return null.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import java.io.File

internal suspend fun SourceRepository.querySourceByUrl(
    sourceUrl: String,
    activeDatabaseState: DatabaseState?,
    context: Context,
): Source? {

    // A blank url such as "  " returns null before the database file is touched.
    if (sourceUrl.isBlank()) {
        return null
    }

    if ((activeDatabaseState == null) || (!activeDatabaseState.isSQLite)) {
        return null
    }
    val dbFile = File(context.filesDir, activeDatabaseState.localFileName)
    if (!dbFile.exists()) return null

    return try {
        SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use {
            // Matching is exact, and the bound url is not trimmed or case-folded.
            val cursor = it.rawQuery(
                "SELECT id, enabled, url, title, favicon, source_type, age, auto_tag, language " +
                        "FROM ${tableName} WHERE url = ? LIMIT 1",
                arrayOf(sourceUrl)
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
            "Url: $sourceUrl Exception when getting source properties in ${object {}.javaClass.enclosingMethod?.name}"
        )
        e.printStackTrace()
        null
    }
}
