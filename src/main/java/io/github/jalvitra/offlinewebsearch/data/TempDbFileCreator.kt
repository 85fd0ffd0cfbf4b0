/*
 * Creates a new, uniquely named unpacked_db .db temporary file in the app cache directory.
 */
package io.github.jalvitra.offlinewebsearch.data

import android.content.Context

import java.io.File

class TempDbFileCreator(private val context: Context) {
    fun create(): File = File.createTempFile("unpacked_db", ".db", context.cacheDir)
}
