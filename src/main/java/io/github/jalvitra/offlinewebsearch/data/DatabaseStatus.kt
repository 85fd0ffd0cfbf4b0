/*
 * Lists the states a database can be in, serializable with kotlinx.serialization.
 */
package io.github.jalvitra.offlinewebsearch.data

import kotlinx.serialization.Serializable

@Serializable
enum class DatabaseStatus {
    INIT, DOWNLOADING, UNPACKING, READY, FAILED
}
