/*
 * Holds one search history record, encodable and decodable by kotlinx.serialization.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import kotlinx.serialization.Serializable

/**
 * Defaults make every field optional when decoding.
 */
@Serializable
data class SearchHistory(
    val id: Long? = null,
    val search_query: String = "",
    val date: String? = null
)
