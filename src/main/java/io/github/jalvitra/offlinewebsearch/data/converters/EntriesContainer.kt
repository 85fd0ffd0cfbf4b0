/*
 * Serializable entry-list wrapper; decoding input without an entries field yields an empty list.
 */
package io.github.jalvitra.offlinewebsearch.data.converters

import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import kotlinx.serialization.Serializable

@Serializable
data class EntriesContainer(
    val entries: List<Entry> = emptyList(),
)
