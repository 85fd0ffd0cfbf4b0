/*
 * Saves a database from url through AppConfigManager and reports the outcome in a short toast.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context
import android.widget.Toast

import io.github.jalvitra.offlinewebsearch.data.AppConfigManager

suspend fun saveDatabaseWithToast(context: Context, url: String) {
    try {
        AppConfigManager.saveDatabaseFromInternet(context, url, url)
        Toast.makeText(context, "Database updated", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "Failed to update database", Toast.LENGTH_SHORT).show()
    }
}
