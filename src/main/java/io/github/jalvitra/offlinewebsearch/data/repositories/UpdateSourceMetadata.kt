/*
 * Writes a page's fetched title and favicon into the matching source row of the active SQLite
 * database file. It first rejects a missing, non-SQLite or read-only state and a missing file. It
 * then reads the title and the first non-blank thumbnail from the Url object, opens the file
 * read-write and updates the rows whose url column equals the Url's url string. It returns a
 * success flag paired with an error message.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url
import java.io.File

/**
 * Returns true if metadata was updated (or nothing to store). Errors are logged via AppLoggingRepository.
 */
suspend fun updateSourceMetadata(
    activeDatabaseState: DatabaseState?,
    context: Context,
    urlObj: Url,
): Pair<Boolean, String?> {
    if (activeDatabaseState == null || !activeDatabaseState.isSQLite || activeDatabaseState.isReadOnly)
        return Pair(false, "Database is not writable")

    val file = File(context.filesDir, activeDatabaseState.localFileName)
    if (!file.exists()) return Pair(false, "Database file not found")

    var database: SQLiteDatabase? = null
    try {
        val title = urlObj.getTitle()
        val faviconUrl = urlObj.getThumbnails().firstOrNull { it.isNotBlank() }
        // Having nothing to store counts as success, and the database is not opened in that case.
        if (title.isNullOrBlank() && faviconUrl.isNullOrBlank()) return Pair(true, null)

        database = SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        val values = ContentValues().apply {
            // Blank values are left out of the update, so an existing title or favicon is kept
            // rather than cleared.
            if (!title.isNullOrBlank()) put("title", title)
            if (!faviconUrl.isNullOrBlank()) put("favicon", faviconUrl)
        }
        val rows = database.update(
            SourceRepository.tableName,
            values,
            "url = ?",
            arrayOf(urlObj.url),
        )
        database.close()
        // Zero rows means no source row has exactly this URL string.
        if (rows <= 0) return Pair(false, "No rows updated; source URL may not exist")
        return Pair(true, null)
    } catch (e: Exception) {
        database?.close()
        val functionName = object {}.javaClass.enclosingMethod?.name
        AppLoggingRepository.error(
            context,
            activeDatabaseState,
            "Url: ${urlObj.url} Exception when updating metadata in $functionName",
        )
        e.printStackTrace()
        return Pair(false, e.message ?: "Unknown SQL error")
    }
}
