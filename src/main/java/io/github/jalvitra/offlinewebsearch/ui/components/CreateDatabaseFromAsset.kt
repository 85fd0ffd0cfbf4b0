/*
 * Creates a database from an asset for the add dialog, raising the busy flag, closing the dialog
 * on success and storing any error message.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import android.content.Context

import androidx.compose.runtime.MutableState

import io.github.jalvitra.offlinewebsearch.data.AppConfigManager

suspend fun createDatabaseFromAsset(
    isVerifying: MutableState<Boolean>,
    verificationError: MutableState<String?>,
    context: Context,
    urlInput: MutableState<String>,
    showAddDialogMode: MutableState<String?>
) {
    isVerifying.value = true
    verificationError.value = null
    try {
        AppConfigManager.createDatabaseFromAsset(context, inputUrl = urlInput.value)
        showAddDialogMode.value = null
    } catch (e: Exception) {
        // A null message falls back to fixed text, so a failure always leaves a non-null error.
        verificationError.value = e.message ?: "Failed to create database from asset"
    } finally {
        isVerifying.value = false
    }
}
