/*
 * Saves the user-edited fields of one source row, found by its id, into the active SQLite database
 * file. It runs the same writability and file-existence checks as the metadata update, then opens
 * the file read-write and updates the row whose id matches. The result pairs a success flag with
 * an error message, which is null on success.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import java.io.File

/**
 * Updates editable source fields (title, URL, enabled, age, auto_tag, language).
 * Returns true if a row was updated.
 */
suspend fun updateSourceProperties(
    activeDatabaseState: DatabaseState?,
    context: Context,
    id: Long,
    url: String,
    title: String?,
    enabled: Boolean,
    age: Int?,
    autoTag: String?,
    language: String?,
): Pair<Boolean, String?> {
    if (activeDatabaseState == null || !activeDatabaseState.isSQLite || activeDatabaseState.isReadOnly)
        return Pair(false, "Database is not writable")

    val file = File(context.filesDir, activeDatabaseState.localFileName)
    if (!file.exists()) return Pair(false, "Database file not found")

    var database: SQLiteDatabase? = null
    try {
        database = SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        val values = ContentValues().apply {
            // Title, url and enabled are always written, so a null title stores NULL and enabled
            // is stored as 1 or 0.
            put("title", title)
            put("url", url)
            put("enabled", if (enabled) 1 else 0)
            // A null age, auto_tag or language leaves that column unchanged, and a negative age is
            // clamped, so -3 is stored as 0.
            age?.let { put("age", if (it < 0) 0 else it) }
            autoTag?.let {
                // The text is cut to its first 1,000 characters.
                put("auto_tag", it.take(1_000))
            }
            language?.let { put("language", it.take(1_000)) }
        }
        val rows = database.update(
            SourceRepository.tableName,
            values,
            "id = ?",
            arrayOf(id.toString()),
        )
        database.close()
        return if (rows > 0) Pair(true, null)
        else Pair(false, "No rows updated; source may not exist")
    } catch (e: Exception) {
        database?.close()
        // The function name comes from the enclosing method of an anonymous object, and the log
        // text shows null if none is found.
        val functionName = object {}.javaClass.enclosingMethod?.name
        AppLoggingRepository.error(
            context,
            activeDatabaseState,
            "Url: $url Exception when updating source properties in $functionName",
        )
        e.printStackTrace()
        return Pair(false, e.message ?: "Unknown SQL error")
    }
}
