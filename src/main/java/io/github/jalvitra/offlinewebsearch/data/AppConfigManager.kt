package io.github.jalvitra.offlinewebsearch.data

import android.content.Context
import io.github.jalvitra.offlinewebsearch.data.repositories.ConfigurationEntry
import io.github.jalvitra.offlinewebsearch.data.repositories.SearchViewRepository
import io.github.jalvitra.offlinewebsearch.util.DateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object AppConfigManager {
    suspend fun saveDatabaseSourceFromFile(
        url: String,
        context: Context,
        sourceFile: File,
        oldUrl: String?
    ) = withContext(Dispatchers.IO) {
        val now = DateUtils.currentIsoTimestamp
        val dbState = DatabaseState.fromUrl(url).copy(
            status = DatabaseStatus.READY,
            progress = 1f,
            dateCreated = now,
            dateUpdated = now
        )
        try {
            // Clear any previous copy before writing the new file.
            removeDatabaseFiles(context, dbState.localFileName)
            context.openFileOutput(dbState.localFileName, Context.MODE_PRIVATE).use { output ->
                sourceFile.inputStream().use { input -> input.copyTo(output) }
            }

            // Settings embedded in a SQLite source override the stored per-database configuration
            val localFile = if (dbState.extension == ".db") File(context.filesDir, dbState.localFileName) else null
            // Both stay null for non-".db" sources, so no overrides apply.
            val configEntry = localFile?.let { ConfigurationEntry.readFromDatabase(it) }
            val pageEntry = localFile?.let { SearchViewRepository.readDefaultFromDatabase(it) }

            updateConfig { config ->
                if (oldUrl != null && oldUrl != url) {
                    val oldState = DatabaseState.fromUrl(oldUrl)
                    // Skipped when the URL is unchanged, so the file just written under that name
                    // is not deleted.
                    removeDatabaseFiles(context, oldState.localFileName)
                }
                val newDatabases = config.databases.toMutableMap()
                if (oldUrl != null) {
                    // A renamed source keeps its other fields and original creation date.
                    newDatabases.remove(oldUrl)?.let { old ->
                        newDatabases[url] = old.copy(
                            url = url,
                            localFileName = dbState.localFileName,
                            status = DatabaseStatus.READY,
                            progress = 1f,
                            errorMessage = null,
                            dateCreated = old.dateCreated ?: now,
                            dateUpdated = now
                        )
                    }
                } else {
                    newDatabases[url] = dbState
                }

                val newConfigs = config.dbConfigs.toMutableMap()
                // The configuration moves with a renamed URL. Otherwise it reuses this URL's
                // entry, falling back to the defaults.
                val existingConfig = if (oldUrl != null) {
                    newConfigs.remove(oldUrl)
                } else {
                    newConfigs[url]
                } ?: config.defaultDbConfig
                // Only settings present in the embedded database override. Absent ones keep the
                // existing per-database value.
                val updatedDbConfig = existingConfig.let { base ->
                    var next = base
                    configEntry?.showIcons?.let { next = next.copy(showIcons = it) }
                    configEntry?.viewStyle?.let { next = next.copy(viewStyle = it) }
                    // Embedded page sizes below 100 are raised to 100: 20 becomes 100, while 250
                    // stays 250.
                    configEntry?.linksPerPage?.let { next = next.copy(linksPerPage = maxOf(100, it)) }
                    configEntry?.trackUserSearches?.let { next = next.copy(trackUserSearches = it) }
                    configEntry?.trackUserNavigation?.let { next = next.copy(trackUserNavigation = it) }
                    configEntry?.entriesVisitAlpha?.let { next = next.copy(entriesVisitAlpha = it) }
                    configEntry?.entriesDeadAlpha?.let { next = next.copy(entriesDeadAlpha = it) }
                    pageEntry?.orderBy?.let { next = next.copy(orderBy = it) }
                    next
                }
                newConfigs[url] = updatedDbConfig

                config.copy(
                    databases = newDatabases,
                    dbConfigs = newConfigs,
                    activeDatabase = if (config.activeDatabase == oldUrl) url else config.activeDatabase
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Mark the source as failed with the error message, then rethrow so the caller still
            // sees the failure.
            updateDatabaseStatus(url, DatabaseStatus.FAILED, e.message)
            throw e
        }
    }
}
