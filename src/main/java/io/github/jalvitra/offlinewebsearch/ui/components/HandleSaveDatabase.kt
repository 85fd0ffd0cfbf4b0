/*
 * Suspend helpers that save a database source and report back only through the Compose state
 * passed in. Each clears verificationError before trying and puts the failure message there when
 * the save throws. The URL variant also sets isVerifying around the download so the caller can
 * show progress. Callers launch them from a coroutine and read the states to redraw.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseSourceSaver
import io.github.jalvitra.offlinewebsearch.data.LocalDatabaseReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the database at inputUrl (replacing editingUrl when given); a failure is left in
 * verificationError.
 */
suspend fun handleSaveDatabase(
    isVerifying: MutableState<Boolean>,
    verificationError: MutableState<String?>,
    context: Context,
    showAddDialogMode: MutableState<String?>,
    inputUrl: String,
    editingUrl: String?,
    uri: Uri?,
) {
    // A blank URL is rejected before isVerifying is touched, so no progress is shown for it.
    if (inputUrl.isBlank()) {
        verificationError.value = "Please enter a URL"
        return
    }
    isVerifying.value = true
    verificationError.value = null
    try {
        AppConfigManager.saveDatabaseFromInternet(context, inputUrl.trim(), editingUrl)
    } catch (e: Exception) {
        // The exception's own message is shown to the user; the fixed text is used only when the
        // message is null.
        verificationError.value = e.message ?: "Failed to download database"
    } finally {
        // Reset in finally, so the progress state clears even when the download throws.
        isVerifying.value = false
    }
}

/** Saves the picked local file uri as the database inputUrl; a failure is left in verificationError. */
suspend fun handleSaveDatabaseLocal(
    context: Context,
    verificationError: MutableState<String?>,
    inputUrl: String,
    editingUrl: String?,
    uri: Uri,
) {
    verificationError.value = null
    try {
        // Reading the file and saving run on the IO dispatcher; any exception from either step
        // lands in the catch below.
        withContext(Dispatchers.IO) {
            // A null read is turned into an IOException so it reaches the same error path as other
            // failures.
            val content = LocalDatabaseReader(context, uri).read() ?: throw java.io.IOException("Cannot read $uri")
            DatabaseSourceSaver(inputUrl, context, content, editingUrl).save()
        }
    } catch (e: Exception) {
        verificationError.value = e.message ?: "Failed to save database"
    }
}
