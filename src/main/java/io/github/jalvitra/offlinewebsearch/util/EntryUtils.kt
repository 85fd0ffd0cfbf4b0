package io.github.jalvitra.offlinewebsearch.util

import android.content.Context
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

object EntryUtils {
    fun isDead(entry: Entry): Boolean = false // SKELETON

    fun isRestricted(entry: Entry, userAge: Int): Boolean = false // SKELETON

    fun getDisplayTitle(entry: Entry, userAge: Int): String = entry.title ?: "" // SKELETON

    suspend fun getDisplayAuthor(entry: Entry, context: Context, state: DatabaseState?): String? = entry.author // SKELETON

    suspend fun getSourceFavicon(entry: Entry, context: Context, state: DatabaseState?): String? = null // SKELETON

    fun formatCount(count: Int): String = count.toString() // SKELETON
}
