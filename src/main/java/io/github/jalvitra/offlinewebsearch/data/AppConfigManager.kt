/*
 * Holds the app configuration in a state flow, read from and written to a JSON file in app
 * storage, and manages the SQLite database files that configuration lists. initialize must run
 * first: it supplies the context that updateConfig needs to save, and until then changes stay in
 * memory only. Every change goes through updateConfig, which applies a transform under a lock and
 * publishes the result. Downloads set DOWNLOADING, then UNPACKING for zips, and end in READY or
 * FAILED, while file-based sources are copied in by saveDatabaseSourceFromFile.
 * createDatabaseFromAsset builds an empty database from a bundled schema.
 */
package io.github.jalvitra.offlinewebsearch.data

import android.content.Context
import io.github.jalvitra.offlinewebsearch.data.repositories.ConfigurationEntry
import io.github.jalvitra.offlinewebsearch.data.repositories.SearchViewRepository
import io.github.jalvitra.offlinewebsearch.util.DateUtils
import io.github.jalvitra.offlinewebsearch.webtoolkit.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object AppConfigManager {
    private const val CONFIG_FILE = "app_config.json"
    /**
     * Starts with the defaults, so collectors always see a value even before initialize runs.
     */
    private val mutableConfig = MutableStateFlow(AppConfiguration())
    val config: StateFlow<AppConfiguration> = mutableConfig.asStateFlow()
    /**
     * Keys not present in AppConfiguration are skipped instead of making the whole file fail to
     * decode.
     */
    val json = Json { ignoreUnknownKeys = true }
    /**
     * Null until initialize runs; while null, updateConfig changes the in-memory value but saves
     * nothing.
     */
    private var appContext: Context? = null

    /** Loads app_config.json; a missing or unreadable file gives the defaults. */
    fun initialize(context: Context) {
        appContext = context.applicationContext
        val file = File(context.filesDir, CONFIG_FILE)
        mutableConfig.value = try {
            if (file.exists()) json.decodeFromString(AppConfiguration.serializer(), file.readText()) else AppConfiguration()
        } catch (e: Exception) {
            e.printStackTrace()
            AppConfiguration()
        }
    }

    /** Applies transform to the configuration and saves the result. */
    fun updateConfig(transform: (AppConfiguration) -> AppConfiguration) {
        // The lock makes read, transform and publish one step, so two concurrent updates cannot
        // both start from the same old value and lose a change.
        val updated = synchronized(this) {
            transform(mutableConfig.value).also { mutableConfig.value = it }
        }
        // The snapshot produced under the lock is what gets saved, not whatever the flow holds
        // later.
        appContext?.let { ConfigSaveTask(updated, it).run() }
    }

    fun setActiveDatabase(url: String?) = updateConfig { it.copy(activeDatabase = url) }

    fun setDatabaseConfig(url: String, transform: (DatabaseConfiguration) -> DatabaseConfiguration) = updateConfig {
        // A url with no entry starts from defaultDbConfig, so the transform always receives a
        // complete configuration.
        it.copy(dbConfigs = it.dbConfigs + (url to transform(it.dbConfigs[url] ?: it.defaultDbConfig)))
    }

    fun updateDatabaseStatus(url: String, status: DatabaseStatus, error: String?) = updateConfig {
        // An unknown url gets a fresh state, so a status update can create the entry.
        val state = it.databases[url] ?: DatabaseState.fromUrl(url)
        it.copy(databases = it.databases + (url to state.copy(status = status, errorMessage = error)))
    }

    /** Deletes a database file together with SQLite's journal files. */
    fun removeDatabaseFiles(context: Context, localFileName: String) {
        // A leftover -wal or -journal file could be replayed onto a new file with the same name,
        // so all four are removed together.
        for (suffix in listOf("", "-journal", "-wal", "-shm")) {
            File(context.filesDir, localFileName + suffix).delete()
        }
    }

    /** Downloads url (a .db, or a .zip holding one) as a database; oldUrl is the entry it replaces. */
    suspend fun saveDatabaseFromInternet(context: Context, url: String, oldUrl: String?) = withContext(Dispatchers.IO) {
        // Read before the status becomes DOWNLOADING, which overwrites the previous status.
        val wasReady = config.value.databases[url]?.status == DatabaseStatus.READY
        updateDatabaseStatus(url, DatabaseStatus.DOWNLOADING, null)
        try {
            val response = NetworkUtils.executeRequest(url)
            val bytes = response.bytes
            if (!response.isValid || bytes == null) {
                throw IOException(response.error ?: "HTTP status ${response.statusCode}")
            }
            if (url.substringBefore('?').substringBefore('#').lowercase().endsWith(".zip")) {
                val zipFile = TempZipFileCreator(context).create()
                val dbFile = TempDbFileCreator(context).create()
                try {
                    zipFile.writeBytes(bytes)
                    updateDatabaseStatus(url, DatabaseStatus.UNPACKING, null)
                    ZipFile(zipFile).use { zip ->
                        val entry = zip.entries().asSequence().firstOrNull { !it.isDirectory && it.name.endsWith(".db") }
                            ?: throw IOException("No .db file in $url")
                        zip.getInputStream(entry).use { input -> dbFile.outputStream().use { input.copyTo(it) } }
                    }
                    saveDatabaseSourceFromFile(url, context, dbFile, oldUrl)
                } finally {
                    // Both temporary files go on success and failure alike; the database has
                    // already been copied into its own file by then.
                    zipFile.delete()
                    dbFile.delete()
                }
            } else {
                DatabaseSourceSaver(url, context, bytes, oldUrl).save()
            }
        } catch (e: Exception) {
            // A failed update keeps a READY database usable: its file is intact unless a saver removed it and set FAILED.
            val keep = wasReady && config.value.databases[url]?.status != DatabaseStatus.FAILED
            // Rethrown so callers such as refreshDatabaseInBackground still see the failure after
            // the status is settled.
            updateDatabaseStatus(url, if (keep) DatabaseStatus.READY else DatabaseStatus.FAILED, e.message)
            throw e
        }
    }

    /** Downloads url again in the background. */
    fun refreshDatabaseInBackground(context: Context, url: String) {
        val appContext = context.applicationContext
        // The scope is not tied to any lifecycle, so the download runs to completion even if the
        // caller goes away.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Passing url as oldUrl makes the download replace its own entry, keeping its
                // creation date and settings.
                saveDatabaseFromInternet(appContext, url, url)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Creates an empty writable database with the schema asset, saved under inputUrl. */
    suspend fun createDatabaseFromAsset(context: Context, inputUrl: String) = withContext(Dispatchers.IO) {
        // The trimmed name stays the config key, while the local file name comes from the ".db"
        // form, e.g. "notes" is stored under "notes" with a file derived from "notes.db".
        val url = inputUrl.trim()
        require(url.isNotEmpty()) { "Database name is empty" }
        require(!config.value.databases.containsKey(url)) { "Database already exists: $url" }
        val state = DatabaseState.fromUrl(if (url.endsWith(".db")) url else "$url.db")
        // Clears any leftover files with the same name so openOrCreateDatabase starts from an
        // empty file.
        removeDatabaseFiles(context, state.localFileName)
        val file = File(context.filesDir, state.localFileName)
        val schema = context.assets.open("schema.sql").bufferedReader().use { it.readText() }
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            schema.split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { db.execSQL(it) }
        }
        val now = DateUtils.currentIsoTimestamp
        updateConfig {
            // The size is read after the schema is written, so it reflects the created tables.
            it.copy(databases = it.databases + (url to state.copy(url = url, status = DatabaseStatus.READY, progress = 1f,
                size = file.length(), dateCreated = now, dateUpdated = now)))
        }
    }

    /**
     * Copies a local database file into app storage under the name derived from url, applies
     * settings embedded in it, and records it in the configuration, replacing the entry at oldUrl
     * when one is given.
     */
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
            // Removes old files under the target name first so stale journals are not applied to
            // the fresh copy.
            removeDatabaseFiles(context, dbState.localFileName)
            context.openFileOutput(dbState.localFileName, Context.MODE_PRIVATE).use { output ->
                sourceFile.inputStream().use { input -> input.copyTo(output) }
            }

            // Settings embedded in a SQLite source override the stored per-database configuration
            val localFile = if (dbState.extension == ".db") File(context.filesDir, dbState.localFileName) else null
            // Non-.db sources leave both entries null, so the stored settings stay unchanged.
            val configEntry = localFile?.let { ConfigurationEntry.readFromDatabase(it) }
            val pageEntry = localFile?.let { SearchViewRepository.readDefaultFromDatabase(it) }

            updateConfig { config ->
                if (oldUrl != null && oldUrl != url) {
                    val oldState = DatabaseState.fromUrl(oldUrl)
                    removeDatabaseFiles(context, oldState.localFileName)
                }
                val newDatabases = config.databases.toMutableMap()
                if (oldUrl != null) {
                    // A replaced entry keeps its other fields and its original creation date,
                    // falling back to now if it had none.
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
                // Settings move from oldUrl to url, e.g. replacing A with B keeps A's settings
                // under B.
                val existingConfig = if (oldUrl != null) {
                    newConfigs.remove(oldUrl)
                } else {
                    newConfigs[url]
                } ?: config.defaultDbConfig
                val updatedDbConfig = existingConfig.let { base ->
                    var next = base
                    configEntry?.showIcons?.let { next = next.copy(showIcons = it) }
                    configEntry?.viewStyle?.let { next = next.copy(viewStyle = it) }
                    // Values below 100 are raised to 100, e.g. 20 becomes 100 while 250 stays 250.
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
            // Marking FAILED here tells saveDatabaseFromInternet's handler not to restore READY,
            // since the old files were already removed.
            updateDatabaseStatus(url, DatabaseStatus.FAILED, e.message)
            throw e
        }
    }
}
