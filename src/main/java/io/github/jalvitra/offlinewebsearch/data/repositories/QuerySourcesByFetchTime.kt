/*
 * Lists enabled sources from the active SQLite database, ordered by the date_fetched value joined
 * from sourceoperationaldata. The file is opened read-only. On any exception it is closed and the
 * error is logged, and the rows collected before the failure are returned, which may be none.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import java.io.File

internal suspend fun SourceRepository.querySourcesByFetchTime(
    activeDatabaseState: DatabaseState?,
    context: Context,
): List<Source> {
    val list = mutableListOf<Source>()

    if ((activeDatabaseState == null) || (!activeDatabaseState.isSQLite)) {
        return list
    }
    val dbFile = File(context.filesDir, activeDatabaseState.localFileName)
    if (!dbFile.exists()) return list

    var db: SQLiteDatabase? = null
    try {
        db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
        // The aliases give the result columns the same plain names as the single-source queries,
        // which also use cursorToSource. The LEFT JOIN keeps sources that have no operational row,
        // and SQLite sorts their null date_fetched first in ascending order.
        val cursor = db.rawQuery(
            "SELECT s.id AS id, s.enabled AS enabled, s.url AS url, s.title AS title, s.favicon AS favicon, " +
                "s.source_type AS source_type, s.age AS age, s.auto_tag AS auto_tag, s.language AS language " +
                "FROM ${tableName} AS s " +
                "LEFT JOIN sourceoperationaldata sod ON s.id = sod.source_id " +
                "ORDER BY sod.date_fetched ASC",
            null
        )

        // Process result set to build list
        cursor.use {
            while (cursor.moveToNext()) {
                val source = cursorToSource(cursor)
                // Disabled sources are dropped here rather than in the SQL.
                if (source.enabled) list.add(source)
            }
        }

        // Close database
        db.close()
    } catch (e: Exception) {
        // Closing here also covers exceptions thrown after the database was opened.
        db?.close()
        AppLoggingRepository.error(
            context,
            activeDatabaseState,
            "Exception when getting sources in " +
                object {}.javaClass.enclosingMethod?.name
        )
        e.printStackTrace()
    }
    return list
}
