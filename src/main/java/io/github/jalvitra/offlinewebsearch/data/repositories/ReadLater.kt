/*
 * Serializable row pairing entry_id with user_id; all three ids default to null.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import kotlinx.serialization.Serializable

@Serializable
data class ReadLater(
    val id: Long? = null,
    val entry_id: Long? = null,
    val user_id: Long? = null,
)
