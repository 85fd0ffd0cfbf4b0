/*
 * Fills in missing metadata for one stored link by reading its page through Url and writing the
 * title, description, thumbnail and publication date into that link's row of the local SQLite
 * file. The single suspend method runs on the IO dispatcher. It checks the database state and file
 * first, then reads the page and its response. It opens the file read-write only when at least one
 * field has a value.
 */
package io.github.jalvitra.offlinewebsearch.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.github.jalvitra.offlinewebsearch.data.repositories.AppLoggingRepository
import io.github.jalvitra.offlinewebsearch.util.DateUtils
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Offline Link Enrichment
 * Fetches title, description, thumbnail and publication date for the given link and
 * fills them into its row of the linkdatamodel database.
 */
object EntryEnrichmentWorker {

    /**
     * Executes link metadata enrichment on IO context.
     */
    suspend fun enrich(
        context: Context,
        activeDbState: DatabaseState,
        entryId: Long,
        link: String,
        currentTitle: String,
        currentDescription: String
    ) = withContext(Dispatchers.IO) {
        // Only writable SQLite databases are enriched; any other state returns without doing
        // anything.
        if (!activeDbState.isSQLite || activeDbState.isReadOnly) return@withContext

        val localFile = File(context.filesDir, activeDbState.localFileName)
        if (!localFile.exists()) return@withContext

        try {
            val uri = Url(link)
            val page = uri.getPage()

            val response = uri.getResponse()

            // A response that isn't valid is logged but does not stop the update, so whatever the
            // page yields is still written.
            if (!response.isValid)
                AppLoggingRepository.error(context, activeDbState, "Failed to fetch link: $link",
                    "Status code:${response.statusCode} Error:${response.error}")

            // Title and description replace only blank current values; when the current value is
            // set, null keeps that column out of the update.
            val finalTitle = if (currentTitle.isBlank()) { page.title?.trim() } else null
            val finalDescription = if (currentDescription.isBlank()) { page.description?.trim() } else null
            val finalThumbnail = page.thumbnails.firstOrNull()
            val finalDatePublished = page.datePublished?.let { DateUtils.toIsoString(it) }

            // Returns before opening the database when nothing was found, so an update with no
            // values is never issued.
            if (finalTitle.isNullOrBlank() && finalDescription.isNullOrBlank() &&
                finalThumbnail.isNullOrBlank() && finalDatePublished.isNullOrBlank()) return@withContext

            val db = SQLiteDatabase.openDatabase(
                localFile.absolutePath,
                null,
                SQLiteDatabase.OPEN_READWRITE
            )
            try {
                val values = ContentValues()
                if (!finalTitle.isNullOrBlank()) values.put("title", finalTitle)
                if (!finalDescription.isNullOrBlank()) values.put("description", finalDescription)
                if (!finalThumbnail.isNullOrBlank()) values.put("thumbnail", finalThumbnail)
                if (!finalDatePublished.isNullOrBlank()) values.put("date_published", finalDatePublished)

                db.update(
                    "linkdatamodel",
                    values,
                    "id = ?",
                    arrayOf(entryId.toString())
                )
            } finally {
                db.close()
            }
        } catch (e: Exception) {
            // Any exception from reading the page, opening the file or updating the row is only
            // printed, so callers never see a failure.
            e.printStackTrace()
        }
    }
}
