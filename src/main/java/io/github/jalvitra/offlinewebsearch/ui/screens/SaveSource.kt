/*
 * Runs the add-source flow for a form whose fields all live in MutableState. Cheap checks run on
 * the caller's dispatcher. The duplicate lookup, network checks, insert and first fetch then run
 * inside Dispatchers.IO. Every failure goes through refuse, which writes the message into the
 * form's own state and yields false, so the screen shows the reason with no other error handling.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.updateSourceMetaAndEntriesFirst
import io.github.jalvitra.offlinewebsearch.webtoolkit.RssPage
import io.github.jalvitra.offlinewebsearch.webtoolkit.Url
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks the add-source form, inserts the source and fetches its entries; false with errorMessage set on failure.
 * A URL that is empty, already a source, unreachable or not a feed is refused before anything is inserted. A
 * source given no title takes the feed's title and favicon.
 */
@Suppress("LongParameterList")
suspend fun saveSource(
    context: Context,
    activeDbState: DatabaseState,
    url: MutableState<String>,
    urlError: MutableState<String>,
    ageText: MutableState<String>,
    title: MutableState<String>,
    enabled: MutableState<Boolean>,
    autoTag: MutableState<String>,
    language: MutableState<String>,
    errorMessage: MutableState<String>,
): Boolean {
    // Sets errorMessage always and urlError only for URL problems. The add screen hides
    // errorMessage when it equals urlError, so a URL problem is shown once, under the field.
    fun refuse(message: String, inUrl: Boolean = true): Boolean {
        if (inUrl) urlError.value = message
        errorMessage.value = message
        return false
    }
    // Clears errors from an earlier attempt first, so a success leaves both empty.
    urlError.value = ""
    errorMessage.value = ""
    // Writes the trimmed URL back into the state, so the field shows exactly the string that is
    // checked and stored.
    url.value = url.value.trim()
    if (url.value.isEmpty()) return refuse("URL is required")
    // Only a SQLite database that is not read-only is accepted. This check needs no IO, so it runs
    // before the dispatcher switch.
    if (!activeDbState.isSQLite || activeDbState.isReadOnly) return refuse("Database is not writable", inUrl = false)

    return withContext(Dispatchers.IO) {
        // Duplicates are found by the exact trimmed URL string, before any network call.
        if (SourceRepository.getSourceByUrl(context, activeDbState, url.value) != null) return@withContext refuse("Source already exists")
        val urlObj = Url(url.value)
        val response = urlObj.getResponse()
        // Shows the response's error text, or the HTTP status when error is null.
        if (!response.isValid) return@withContext refuse("Cannot reach URL: ${response.error ?: "HTTP status ${response.statusCode}"}")
        if (urlObj.getPage() !is RssPage) return@withContext refuse("URL does not point to a valid RSS or Atom feed")

        // Empty or non-numeric ageText gives maxAgeDays 0, and so does a number too large for Int.
        // Blank auto tag and language are stored as null.
        val source = Source(
            url = url.value,
            title = title.value.trim(),
            enabled = enabled.value,
            maxAgeDays = ageText.value.toIntOrNull() ?: 0,
            auto_tag = autoTag.value.trim().ifEmpty { null },
            language = language.value.trim().ifEmpty { null },
        )
        // A null id from insertSource is reported as a save failure without marking the URL field.
        val id = SourceRepository.insertSource(context, activeDbState, source)
            ?: return@withContext refuse("Failed to save source", inUrl = false)
        // Both fetch paths get a copy carrying the new id, because source was built before the
        // insert.
        val (fetched, message) = if (source.title.isBlank()) {
            updateSourceMetaAndEntriesFirst(context, activeDbState, urlObj, source.copy(id = id))
        } else {
            SourceRepository.fetchAndInsertSourceEntries(context, activeDbState, urlObj, source.copy(id = id))
        }
        // A failed fetch returns false with the fetch's message. The inserted row is not removed
        // here.
        if (!fetched) refuse(message, inUrl = false) else true
    }
}
