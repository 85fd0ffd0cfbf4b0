/*
 * Saves an edited database URL: the current input and the URL being edited go to
 * handleSaveDatabase as urlInput and originalUrl, along with the shared verification and dialog
 * state.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

fun handleSaveFromEditingUrl(
    urlInput: MutableState<String>,
    editingUrl: MutableState<String?>,
    scope: CoroutineScope,
    context: Context,
    isVerifying: MutableState<Boolean>,
    verificationError: MutableState<String?>,
    showAddDialog: MutableState<Boolean>,
    showAddDialogMode: MutableState<String?>
) {
    handleSaveDatabase(
        scope = scope,
        context = context,
        isVerifying = isVerifying,
        verificationError = verificationError,
        showAddDialog = showAddDialog,
        urlInput = urlInput.value,
        originalUrl = editingUrl.value
    )
    // Clears the dialog mode only when verificationError is null right after handleSaveDatabase
    // returns; a recorded error leaves the mode as it was.
    if (verificationError.value == null) {
        showAddDialogMode.value = null
    }
}
