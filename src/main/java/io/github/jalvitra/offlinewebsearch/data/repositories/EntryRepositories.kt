package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import io.github.jalvitra.offlinewebsearch.data.DatabaseState

object EntryRepository : RepositoryInterface {
    override val tableName = EntrySqliteRepository.tableName
}

object EntryTransitionHistoryRepository : RepositoryInterface {
    override val tableName = "entrytransitionhistory"
}

object EntryVisitHistoryRepository : RepositoryInterface {
    override val tableName = "entryvisithistory"
}

object ReadLaterRepository : RepositoryInterface {
    override val tableName = "readlater"

    suspend fun isReadLater(context: Context, state: DatabaseState?, entryId: Long): Boolean = false // SKELETON

    /** Adds the entry to, or removes it from, the read-later list; true when that was stored. */
    suspend fun setReadLater(context: Context, state: DatabaseState?, entryId: Long, readLater: Boolean): Boolean = false // SKELETON
}

object SearchHistoryRepository : RepositoryInterface {
    override val tableName = "searchhistory"
}

object SocialDataRepository : RepositoryInterface {
    override val tableName = "socialdata"
}

object EntryCompactedTagsRepository : RepositoryInterface {
    override val tableName = "entrycompactedtags"

    /** Replaces the entry's tags; true when they were stored. */
    suspend fun setTags(context: Context, state: DatabaseState?, entryId: Long, tags: List<String>): Boolean = false // SKELETON
}
