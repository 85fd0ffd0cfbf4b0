/*
 * Creates a new, uniquely named temp_db .zip temporary file in the app cache directory.
 */
package io.github.jalvitra.offlinewebsearch.data

import android.content.Context

import java.io.File

class TempZipFileCreator(private val context: Context) {
    fun create(): File = File.createTempFile("temp_db", ".zip", context.cacheDir)
}
