package io.github.jalvitra.offlinewebsearch.data.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.webtoolkit.NetworkUtils
import io.github.jalvitra.offlinewebsearch.webtoolkit.RssPage
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url
import java.io.File

/**
 * Fetches RSS/Atom entries from a source URL and inserts them into the database
 * 
 * @param source The source to fetch entries from
 * @param context Android context
 * @return Pair of (success: Boolean, message: String)
 */
suspend fun fetchAndInsertSourceEntries(
    urlObj: Url,
    activeDatabaseState: DatabaseState?,
    context: Context,
    source: Source
): Pair<Boolean, String> {
    // A blank URL is rejected before any database or network work.
    if (urlObj.url.isBlank()) {
        return Pair(false, "Source URL is empty")
    }
    
    if (activeDatabaseState == null || !activeDatabaseState.isSQLite || activeDatabaseState.isReadOnly) {
        return Pair(false, "Database is not writable")
    }
    
    val dbFile = File(context.filesDir, activeDatabaseState.localFileName)
    if (!dbFile.exists()) {
        return Pair(false, "Database file not found")
    }
    

    try {
        // Get the response and check status code
        val response = urlObj.getResponse()
        
        // Check if the request failed (error or invalid status code)
        if (response.error != null || !NetworkUtils.isStatusCodeValid(response.statusCode)) {
            // A transport error message takes precedence over the status code.
            val errorMsg = response.error ?: "HTTP status ${response.statusCode}"
            return Pair(false, "Failed to fetch source: $errorMsg")
        }
        
        // Parse the page as RssPage
        val page = urlObj.getPage()
        if (page !is RssPage) {
            return Pair(false, "URL does not point to a valid RSS or Atom feed")
        }
        
        // An empty feed counts as success but returns before the database is opened, so nothing is
        // removed and no fetch is recorded.
        if (page.entries.isEmpty()) {
            return Pair(true, "No entries found in feed")
        }
        
        // Insert entries into database
        val db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        try { db.beginTransaction() } catch (e: Exception) { db.close(); throw e }
        
        // Removal and insertion share one transaction. If either throws, setTransactionSuccessful
        // is skipped and endTransaction rolls both back, so old entries are never deleted without
        // the new ones being inserted.
        val insertedCount = try {
            // Null and blank links are dropped and duplicates collapse, so the set holds only
            // usable links from this fetch.
            val validLinks = page.entries
                .mapNotNull { it.link?.takeIf { link -> link.isNotBlank() } }
                .toSet()
            // A source with a blank URL takes the fetched URL, so removal and insertion both use
            // the feed that was actually read.
            val sourceForInsert = if (source.url.isBlank()) source.copy(url = urlObj.url) else source
            EntrySqliteRepository.removeOutdatedSourceEntries(db, sourceForInsert, validLinks)

            val count = SourceRepository.insertSourceEntries(db, page.entries, sourceForInsert)
            
            db.setTransactionSuccessful()
            count
        } finally {
            db.endTransaction()
            db.close()
        }

        // Record the fetch by source ID if the source has one; otherwise by URL (for new sources being added)
        if (source.id != null && source.id != 0L) {
            SourceOperationalDataRepository.setSourceFetch(
                context,
                activeDatabaseState,
                sourceId = source.id,
                entriesCount = page.entries.size,
                feedHashPage = page.hash,
                feedHashBody = page.bodyHash
            )
        } else {
            // For new sources, use URL
            SourceOperationalDataRepository.setSourceFetchByUrl(
                context,
                activeDatabaseState,
                sourceUrl = urlObj.url,
                entriesCount = page.entries.size,
                feedHashPage = page.hash,
                feedHashBody = page.bodyHash
            )
        }

        // The count is what insertSourceEntries reports, while the fetch record stores the total
        // number of entries in the feed.
        return Pair(true, "Successfully inserted $insertedCount new entries")
    } catch (e: Exception) {
        val functionName = object {}.javaClass.enclosingMethod?.name
        AppLoggingRepository.error(context, activeDatabaseState, "Url: ${urlObj.url} Exception when adding in ${functionName}")
        e.printStackTrace()
        return Pair(false, e.message ?: "Failed to fetch or insert entries")
    }
}
