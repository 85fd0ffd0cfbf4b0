/*
 * Saves a newly entered database URL by passing the current input to handleSaveDatabase, then
 * resets showAddDialogMode unless an error was recorded.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

fun handleSaveFromUrlInput(
    scope: CoroutineScope,
    context: Context,
    isVerifying: MutableState<Boolean>,
    verificationError: MutableState<String?>,
    showAddDialog: MutableState<Boolean>,
    urlInput: MutableState<String>,
    showAddDialogMode: MutableState<String?>
) {
    // originalUrl is left out here, so handleSaveDatabase uses its default for it, unlike the
    // editing path.
    handleSaveDatabase(
        scope = scope,
        context = context,
        isVerifying = isVerifying,
        verificationError = verificationError,
        showAddDialog = showAddDialog,
        urlInput = urlInput.value
    )
    if (verificationError.value == null) {
        showAddDialogMode.value = null
    }
}
