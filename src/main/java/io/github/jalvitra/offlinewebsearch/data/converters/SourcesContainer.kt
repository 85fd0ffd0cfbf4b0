/*
 * Serializable wrapper for a list of source entries; a missing list decodes as empty.
 */
package io.github.jalvitra.offlinewebsearch.data.converters

import kotlinx.serialization.Serializable

@Serializable
data class SourcesContainer(
    val sources: List<JsonSourceEntry> = emptyList()
)
