/*
 * Four serializable enum constants, each naming one way to order sources.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

import kotlinx.serialization.Serializable

@Serializable
enum class SourceOrder { ByUrl, ByTitle, ByFetchTime, ByConsecutiveErrors }
