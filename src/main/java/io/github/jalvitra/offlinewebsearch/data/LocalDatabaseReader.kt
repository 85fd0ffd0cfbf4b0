/*
 * Reads all bytes behind a content Uri into memory, returning null if the stream can't open or
 * reading fails.
 */
package io.github.jalvitra.offlinewebsearch.data

import android.content.Context
import android.net.Uri

class LocalDatabaseReader(private val context: Context, private val uri: Uri) {
    fun read(): ByteArray? {
        return try {
            context.contentResolver.openInputStream(uri)?.use { input -> input.readBytes() }
        } catch (e: Exception) {
            null
        }
    }
}
