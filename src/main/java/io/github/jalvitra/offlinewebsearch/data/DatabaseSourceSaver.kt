/*
 * Stores database bytes for a URL and records them in the app configuration. save writes the file,
 * reads embedded settings and view order from .db files, then passes updateConfiguration to
 * AppConfigManager.updateConfig, which may move an entry from oldUrl to url. Any failure marks the
 * URL FAILED and is rethrown.
 */
package io.github.jalvitra.offlinewebsearch.data

import android.content.Context

import io.github.jalvitra.offlinewebsearch.data.repositories.ConfigurationEntry
import io.github.jalvitra.offlinewebsearch.data.repositories.SearchViewRepository
import io.github.jalvitra.offlinewebsearch.util.DateUtils

import java.io.File

import kotlin.math.max

class DatabaseSourceSaver(
    private val url: String,
    private val context: Context,
    private val content: ByteArray,
    private val oldUrl: String?,
) {
    fun save() {
        // A single timestamp gives matching dateCreated and dateUpdated and is reused inside
        // updateConfiguration.
        val now = DateUtils.currentIsoTimestamp
        val baseState = DatabaseState.fromUrl(url)
        val updatedState = baseState.copy(
            status = DatabaseStatus.READY,
            progress = 1.0f,
            dateCreated = now,
            dateUpdated = now,
        )

        try {
            // Clears files already under the target local name before the new bytes are written.
            AppConfigManager.removeDatabaseFiles(context, updatedState.localFileName)

            context.openFileOutput(updatedState.localFileName, Context.MODE_PRIVATE).use {
                it.write(content)
            }

            // Both stay null for other extensions, so updateConfiguration then applies no embedded
            // overrides.
            var cfg: ConfigurationEntry? = null
            var repository: SearchViewRepository? = null

            // Only plain database files carry embedded configuration and view defaults
            if (updatedState.extension == ".db") {
                val dbFile = File(context.filesDir, updatedState.localFileName)
                cfg = ConfigurationEntry.readFromDatabase(dbFile)
                repository = SearchViewRepository.readDefaultFromDatabase(dbFile)
            }

            AppConfigManager.updateConfig { config ->
                updateConfiguration(
                    oldUrl, url, context, updatedState, now, cfg, repository, config
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()

            // The exception message is recorded on the URL, then the exception is rethrown so the
            // caller also sees the failure.
            AppConfigManager.updateDatabaseStatus(
                url = url,
                status = DatabaseStatus.FAILED,
                error = e.message,
            )

            throw e
        }
    }

    private fun updateConfiguration(
        oldUrl: String?,
        url: String,
        context: Context,
        updatedState: DatabaseState,
        now: String,
        cfg: ConfigurationEntry?,
        repository: SearchViewRepository?,
        config: AppConfiguration,
    ): AppConfiguration {
        // Files named from oldUrl are removed only when the URL changed, so a same-URL update
        // keeps what was just written.
        if (oldUrl != null && oldUrl != url) {
            val oldState = DatabaseState.fromUrl(oldUrl)
            AppConfigManager.removeDatabaseFiles(context, oldState.localFileName)
        }

        val newDbs = config.databases.toMutableMap()
        // With oldUrl set, its entry is re-keyed under url, keeping other fields and the first
        // dateCreated; if oldUrl has no entry, nothing is added for url.
        if (oldUrl != null) {
            val old = newDbs.remove(oldUrl)
            if (old != null) {
                newDbs[url] = old.copy(
                    url = url,
                    localFileName = updatedState.localFileName,
                    errorMessage = null,
                    status = DatabaseStatus.READY,
                    progress = 1.0f,
                    dateCreated = old.dateCreated ?: now,
                    dateUpdated = now,
                )
            }
        } else {
            newDbs[url] = updatedState
        }

        val newConfigs = config.dbConfigs.toMutableMap()
        // Settings move from oldUrl when given, or the current entry for url is reused;
        // defaultDbConfig fills in when neither exists. Embedded values below override only the
        // fields they set.
        var dbConfig: DatabaseConfiguration =
            (if (oldUrl != null) newConfigs.remove(oldUrl) else newConfigs[url]) ?: config.defaultDbConfig

        if (cfg != null) {
            cfg.showIcons?.let { dbConfig = dbConfig.copy(showIcons = it) }
            cfg.viewStyle?.let { dbConfig = dbConfig.copy(viewStyle = it) }
            // Values under 100 are raised to 100: 20 becomes 100, 250 stays 250.
            cfg.linksPerPage?.let { dbConfig = dbConfig.copy(linksPerPage = max(100, it)) }
            cfg.trackUserSearches?.let { dbConfig = dbConfig.copy(trackUserSearches = it) }
            cfg.trackUserNavigation?.let { dbConfig = dbConfig.copy(trackUserNavigation = it) }
            cfg.entriesVisitAlpha?.let { dbConfig = dbConfig.copy(entriesVisitAlpha = it) }
            cfg.entriesDeadAlpha?.let { dbConfig = dbConfig.copy(entriesDeadAlpha = it) }
        }

        repository?.orderBy?.let { dbConfig = dbConfig.copy(orderBy = it) }

        newConfigs[url] = dbConfig

        // activeDatabase follows a rename; because oldUrl may be null, a null activeDatabase also
        // becomes url for a new source.
        return config.copy(
            databases = newDbs,
            dbConfigs = newConfigs,
            activeDatabase = if (config.activeDatabase == oldUrl) url else config.activeDatabase,
        )
    }
}
