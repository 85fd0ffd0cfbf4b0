/*
 * Saves a database from the typed URL through handleSaveDatabase with no uri, then closes the add
 * dialog only if verificationError is still null afterwards.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import android.content.Context

import androidx.compose.runtime.MutableState

suspend fun saveDatabaseFromUrl(
    urlInput: MutableState<String>,
    editingUrl: MutableState<String?>,
    isVerifying: MutableState<Boolean>,
    verificationError: MutableState<String?>,
    context: Context,
    showAddDialogMode: MutableState<String?>
) {
    // The current text and editing URL are read once, before the suspend call, and passed on as
    // plain values.
    val inputUrl = urlInput.value
    handleSaveDatabase(
        isVerifying = isVerifying,
        verificationError = verificationError,
        context = context,
        showAddDialogMode = showAddDialogMode,
        inputUrl = inputUrl,
        editingUrl = editingUrl.value,
        uri = null
    )
    // Close the dialog only when saving succeeded
    if (verificationError.value == null) {
        showAddDialogMode.value = null
    }
}
