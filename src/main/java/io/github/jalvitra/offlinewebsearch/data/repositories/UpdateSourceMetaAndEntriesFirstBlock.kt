/*
 * Updates the source's stored metadata from the Url, then fetches and inserts its entries. Only
 * the entry step's pair is returned.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url

suspend fun updateSourceMetaAndEntriesFirst(
    context: Context,
    activeDatabaseState: DatabaseState,
    urlObj: Url,
    source: Source,
    ): Pair<Boolean, String> {

    SourceRepository.updateSourceMetadata(context, activeDatabaseState, urlObj)
    return SourceRepository.fetchAndInsertSourceEntries(context, activeDatabaseState, urlObj, source)

}
