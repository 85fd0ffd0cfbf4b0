package io.github.jalvitra.offlinewebsearch.data

import kotlinx.serialization.Serializable

/** The app's whole configuration, saved as app_config.json. */
@Serializable
data class AppConfiguration(
    val databases: Map<String, DatabaseState> = emptyMap(),
    val dbConfigs: Map<String, DatabaseConfiguration> = emptyMap(),
    val defaultDbConfig: DatabaseConfiguration = DatabaseConfiguration(),
    val activeDatabase: String? = null,
    val networkConfig: NetworkConfig = NetworkConfig(),
    val userAge: Int = 0,
    val initialized: Boolean = false,
) {
    val activeDatabaseState: DatabaseState?
        get() = activeDatabase?.let { databases[it] }

    /** The active database's settings, or the defaults. */
    val dbconfig: DatabaseConfiguration
        get() = activeDatabase?.let { dbConfigs[it] } ?: defaultDbConfig

    fun isInitialized(): Boolean = initialized
}

/** One database known to the app; its file is localFileName in the app's files folder. */
@Serializable
data class DatabaseState(
    val url: String,
    val localFileName: String,
    val name: String? = null,
    val status: DatabaseStatus = DatabaseStatus.INIT,
    val progress: Float = 0f,
    val errorMessage: String? = null,
    val size: Long = 0,
    val isReadOnly: Boolean = false,
    val dateCreated: String? = null,
    val dateUpdated: String? = null,
) {
    /** The file's extension with its dot, such as ".db" or ".json". */
    val extension: String
        get() = "." + localFileName.substringAfterLast('.', "")

    val isSQLite: Boolean
        get() = extension == ".db"

    val displayName: String
        get() = name?.takeIf { it.isNotBlank() }
            ?: url.substringBefore('?').trimEnd('/').substringAfterLast('/').ifBlank { localFileName }

    companion object {
        /**
         * A .zip download is kept unpacked as .db; any other file keeps its own extension and is
         * writable only when it is a .db.
         */
        fun fromUrl(url: String): DatabaseState {
            val last = url.substringBefore('?').substringBefore('#').trimEnd('/').substringAfterLast('/')
            val base = last.substringBeforeLast('.').replace(Regex("[^A-Za-z0-9_-]"), "_").ifBlank { "database" }
            val extension = when (val ext = last.substringAfterLast('.', "").lowercase()) {
                "zip", "db", "" -> "db"
                else -> ext
            }
            val key = Integer.toHexString(url.hashCode())
            return DatabaseState(
                url = url,
                localFileName = "${base}_$key.$extension",
                isReadOnly = extension != "db",
            )
        }
    }
}

/** Settings of one database. */
@Serializable
data class DatabaseConfiguration(
    val showIcons: Boolean = true,
    val viewStyle: String = "gallery",
    val linksPerPage: Int = 100,
    val trackUserSearches: Boolean = true,
    val trackUserNavigation: Boolean = true,
    val entriesVisitAlpha: Float = 0.8f,
    val entriesDeadAlpha: Float = 0.5f,
    val orderBy: OrderBy = OrderBy.DATE_PUBLISHED,
)

@Serializable
enum class OrderBy {
    PAGE_RATING_VOTES,
    PAGE_RATING_VISITS_DESC,
    PAGE_RATING_VISITS_ASC,
    DATE_CREATED,
    DATE_PUBLISHED,
    STARS_DESC,
    STARS_ASC,
    FOLLOWERS_COUNT_DESC,
    FOLLOWERS_COUNT_ASC,
}

/** Row counts of a database's tables; null where a table could not be counted. */
data class DatabaseStats(
    val entryCount: Long? = null,
    val searchViewCount: Long? = null,
    val sourceCount: Long? = null,
    val configurationEntryCount: Long? = null,
    val entryTransitionHistoryCount: Long? = null,
    val entryVisitHistoryCount: Long? = null,
    val socialDataCount: Long? = null,
)
