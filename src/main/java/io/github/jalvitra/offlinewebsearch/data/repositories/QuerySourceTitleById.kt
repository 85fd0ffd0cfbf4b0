/*
 * Returns a source's title, caching non-blank titles per database file and id so that repeat calls
 * skip getSourceById.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import io.github.jalvitra.offlinewebsearch.data.DatabaseState

internal suspend fun SourceRepository.querySourceTitleById(
    activeDatabaseState: DatabaseState?,
    sourceId: Long,
    context: Context,
): String? {
    if ((activeDatabaseState == null) || (!activeDatabaseState.isSQLite)) {
        return null
    }

    // Keying by file name keeps equal ids from different databases apart.
    val cacheKey = Pair(activeDatabaseState.localFileName, sourceId)
    sourceTitleCache[cacheKey]?.let { cachedTitle ->
        return cachedTitle
    }

    val resolvedTitle = getSourceById(context, activeDatabaseState, sourceId)
        ?.title
        ?.takeIf { !it.isNullOrBlank() }

    // Null or blank titles are not cached, so they are looked up again on every call.
    if (resolvedTitle != null) {
        sourceTitleCache[cacheKey] = resolvedTitle
    }

    return resolvedTitle
}
