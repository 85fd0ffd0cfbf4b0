/*
 * Serializes the given AppConfiguration with the shared AppConfigManager.json settings into the
 * private app_config.json file, printing and swallowing any failure.
 */
package io.github.jalvitra.offlinewebsearch.data

import android.content.Context

class ConfigSaveTask(private val currentConfig: AppConfiguration, private val context: Context) {
    fun run() {
        try {
            val enc = AppConfigManager.json.encodeToString(AppConfiguration.serializer(), currentConfig)
            context.openFileOutput("app_config.json", Context.MODE_PRIVATE).use {
                it.write(enc.toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
