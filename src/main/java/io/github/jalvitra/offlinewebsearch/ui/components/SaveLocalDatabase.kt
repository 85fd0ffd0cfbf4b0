/*
 * Hands a local uri and input URL to handleSaveDatabaseLocal with no editing URL, leaving dialog
 * state to the caller, which reads verificationError.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

suspend fun saveLocalDatabase(
    inputUrl: String,
    uri: Uri,
    context: Context,
    verificationError: MutableState<String?>
) {
    handleSaveDatabaseLocal(
        context = context,
        verificationError = verificationError,
        inputUrl = inputUrl,
        editingUrl = null,
        uri = uri
    )
}
