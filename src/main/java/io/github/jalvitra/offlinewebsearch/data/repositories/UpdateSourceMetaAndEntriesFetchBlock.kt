/*
 * Refreshes a source's metadata and entries from its URL only when the URL is not blank and the
 * source is enabled. For a source with an id, its stored fetch date must also be outdated. A
 * failed response is logged but still reaches SourceRepository.updateSourceMetaAndEntries, whose
 * pair becomes the result.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url

suspend fun updateSourceMetaAndEntriesFetch(
        source: Source,
        context: Context,
        activeDatabaseState: DatabaseState
    ): Pair<Boolean, String> {

    if (source.url.isBlank()) {
        return false to "Source URL is empty"
    }

    if (!source.enabled) {
        return false to "Source is disabled"
    }

    // A source with no id skips the recency check entirely.
    source.id?.let {
        val operationalData =
            SourceOperationalDataRepository.getOperationalDataBySourceId(
                context,
                activeDatabaseState,
                it
            )

        if (!SourceOperationalDataRepository.isFetchOutdated(
                operationalData?.date_fetched
            )
        ) {
            return false to "Source was fetched recently (less than 1 hour ago)"
        }
    }

    val urlObj = Url(source.url)

    val response = urlObj.getResponse()
    if (!response.isValid) {
        AppLoggingRepository.error(context,activeDatabaseState,"Failed to fetch source: ${source.url}", "Status code:${response.statusCode} Error:${response.error}")
    }

    return SourceRepository.updateSourceMetaAndEntries(context, activeDatabaseState, urlObj, source)

}
