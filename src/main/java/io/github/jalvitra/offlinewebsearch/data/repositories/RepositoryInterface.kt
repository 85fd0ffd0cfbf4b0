/*
 * Lets each repository object count its own table's rows on an already open database.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

/** A repository of one table. */
interface RepositoryInterface {
    val tableName: String

    fun getRowCount(db: SQLiteDatabase): Long = DatabaseUtils.queryNumEntries(db, tableName)
}
