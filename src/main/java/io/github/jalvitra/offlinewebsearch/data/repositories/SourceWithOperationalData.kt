/*
 * Bundles a Source with optional operational data, null by default, serializable together as one
 * value.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import kotlinx.serialization.Serializable

@Serializable
data class SourceWithOperationalData(
    val source: Source,
    val operationalData: SourceOperationalData? = null,
)
