package io.github.jalvitra.offlinewebsearch.ui.components

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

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
    // SKELETON
}

/** Saves the picked local file uri as the database inputUrl; a failure is left in verificationError. */
suspend fun handleSaveDatabaseLocal(
    context: Context,
    verificationError: MutableState<String?>,
    inputUrl: String,
    editingUrl: String?,
    uri: Uri,
) {
    // SKELETON
}
