package io.github.jalvitra.offlinewebsearch.data.repositories

import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.OrderBy
import java.io.File

/** Settings embedded in a database's configurationentry table; null where it sets none. */
class ConfigurationEntry(
    val showIcons: Boolean? = null,
    val viewStyle: String? = null,
    val linksPerPage: Int? = null,
    val trackUserSearches: Boolean? = null,
    val trackUserNavigation: Boolean? = null,
    val entriesVisitAlpha: Float? = null,
    val entriesDeadAlpha: Float? = null,
) {
    companion object {
        /** The first row of the configurationentry table; null when the table is missing or empty. */
        fun readFromDatabase(file: File): ConfigurationEntry? = try {
            SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery(
                    "SELECT show_icons, view_style, links_per_page, track_user_searches, track_user_navigation, " +
                        "entries_visit_alpha, entries_dead_alpha FROM configurationentry ORDER BY id LIMIT 1",
                    null
                ).use { c ->
                    if (!c.moveToFirst()) return null
                    fun bool(i: Int) = if (c.isNull(i)) null else c.getInt(i) != 0
                    ConfigurationEntry(
                        showIcons = bool(0),
                        viewStyle = if (c.isNull(1)) null else c.getString(1),
                        linksPerPage = if (c.isNull(2)) null else c.getInt(2),
                        trackUserSearches = bool(3),
                        trackUserNavigation = bool(4),
                        entriesVisitAlpha = if (c.isNull(5)) null else c.getFloat(5),
                        entriesDeadAlpha = if (c.isNull(6)) null else c.getFloat(6),
                    )
                }
            }
        } catch (e: Exception) {
            null
        }
    }
}

/** The default view of a database's searchview table. */
class SearchViewRepository(val orderBy: OrderBy?) {
    companion object {
        /**
         * The view marked default in the searchview table, else its first row; null when the table is
         * missing or empty. order_by holds an OrderBy constant's name.
         */
        fun readDefaultFromDatabase(file: File): SearchViewRepository? = try {
            SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT order_by FROM searchview ORDER BY is_default DESC, id LIMIT 1", null).use { c ->
                    if (!c.moveToFirst()) return null
                    val name = c.getString(0)
                    SearchViewRepository(OrderBy.entries.firstOrNull { it.name.equals(name, ignoreCase = true) })
                }
            }
        } catch (e: Exception) {
            null
        }
    }
}
