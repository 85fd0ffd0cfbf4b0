package io.github.jalvitra.offlinewebsearch.data.repositories

import kotlinx.serialization.Serializable

/** One feed source, a row of the sources table; maxAgeDays is its age column. */
@Serializable
data class Source(
    val id: Long? = null,
    val enabled: Boolean = true,
    val url: String = "",
    val title: String = "",
    val favicon: String? = null,
    val source_type: String? = null,
    val maxAgeDays: Int = 0,
    val auto_tag: String? = null,
    val language: String? = null,
)

/** When a source was last fetched and how that went, a row of sourceoperationaldata. */
@Serializable
data class SourceOperationalData(
    val id: Long? = null,
    val source_id: Long? = null,
    val date_fetched: String? = null,
    val number_of_entries: Int? = null,
    val page_hash: String? = null,
    val body_hash: String? = null,
    val consecutive_errors: Int = 0,
)
