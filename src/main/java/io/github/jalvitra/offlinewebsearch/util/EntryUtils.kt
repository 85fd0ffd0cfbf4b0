package io.github.jalvitra.offlinewebsearch.util

import android.content.Context
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository

/** The display rules of an entry in the lists. */
object EntryUtils {
    /** What the UI shows in place of restricted text. */
    private const val MASK = "xXx"

    fun isDead(entry: Entry): Boolean = !entry.date_dead_since.isNullOrBlank()

    /** An entry is restricted when its age is above the user's. */
    fun isRestricted(entry: Entry, userAge: Int): Boolean = (entry.age ?: 0) > userAge

    fun getDisplayTitle(entry: Entry, userAge: Int): String = when {
        isRestricted(entry, userAge) -> MASK
        !entry.title.isNullOrBlank() -> entry.title
        else -> entry.link ?: ""
    }

    /** The entry's author, else the title of its source. */
    suspend fun getDisplayAuthor(entry: Entry, context: Context, state: DatabaseState?): String? {
        if (!entry.author.isNullOrBlank()) return entry.author
        val sourceId = entry.source_id ?: return null
        return SourceRepository.getSourceTitleById(context, state, sourceId)
    }

    /** The favicon of the entry's source, found by its id, or by its URL when it has no id. */
    suspend fun getSourceFavicon(entry: Entry, context: Context, state: DatabaseState?): String? {
        val sourceId = entry.source_id
        val sourceUrl = entry.source_url
        val source = when {
            sourceId != null && sourceId != 0L -> SourceRepository.getSourceById(context, state, sourceId)
            !sourceUrl.isNullOrBlank() -> SourceRepository.getSourceByUrl(context, state, sourceUrl)
            else -> null
        }
        return source?.favicon?.ifBlank { null }
    }

    /** 1234 gives "1.2K", 1500000 "1.5M" (cut, not rounded, to one decimal); below 1000 as it is. */
    fun formatCount(count: Int): String = when {
        count >= 1_000_000 -> tenths(count / 100_000) + "M"
        count >= 1_000 -> tenths(count / 100) + "K"
        else -> count.toString()
    }

    private fun tenths(value: Int): String = if (value % 10 == 0) "${value / 10}" else "${value / 10}.${value % 10}"
}
