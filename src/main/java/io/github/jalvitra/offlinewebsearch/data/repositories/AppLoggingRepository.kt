/*
 * Keeps an app log in a table of the database it concerns. Every error goes to Logcat first, and
 * it is stored only when writableFile finds an existing, writable SQLite file. Errors for JSON or
 * read-only databases, or with no state, therefore reach Logcat alone. getLogs reads any existing
 * SQLite file read-only, newest rows first, and clear deletes every row of a writable one. Each
 * call opens and closes its own connection.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.util.DateUtils
import java.io.File

/** One row of the app log. */
data class AppLogging(
    val id: Long? = null,
    val date: String? = null,
    val message: String = "",
    val details: String? = null,
)

/** The database file of a writable SQLite state, or null. */
internal fun writableFile(context: Context, state: DatabaseState?): File? =
    state?.takeIf { it.isSQLite && !it.isReadOnly }?.let { File(context.filesDir, it.localFileName) }?.takeIf { it.exists() }

/** The app log, kept in the applogging table of the database it concerns. */
object AppLoggingRepository : RepositoryInterface {
    override val tableName = "applogging"

    /**
     * Failures while storing are printed and swallowed, so logging never throws; other
     * repositories call this from their own catch blocks.
     */
    fun error(context: Context, state: DatabaseState?, message: String, details: String? = null) {
        Log.e("AppLogging", "$message ${details ?: ""}")
        val file = writableFile(context, state) ?: return
        try {
            SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                db.insert(tableName, null, ContentValues().apply {
                    put("date", DateUtils.currentIsoTimestamp)
                    put("message", message)
                    put("details", details)
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The log rows, newest first. */
    fun getLogs(context: Context, state: DatabaseState?): List<AppLogging> {
        // Unlike writes, reading also accepts read-only SQLite files.
        val file = state?.takeIf { it.isSQLite }?.let { File(context.filesDir, it.localFileName) }?.takeIf { it.exists() }
            ?: return emptyList()
        return try {
            // Any failure, such as a missing applogging table, yields an empty list.
            SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT id, date, message, details FROM $tableName ORDER BY id DESC", null).use { c ->
                    generateSequence { if (c.moveToNext()) AppLogging(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)) else null }.toList()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun clear(context: Context, state: DatabaseState?) {
        val file = writableFile(context, state) ?: return
        // Unlike error, a failure here is not caught and reaches the caller.
        SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READWRITE).use { it.delete(tableName, null, null) }
    }
}
