package io.github.jalvitra.offlinewebsearch.data

import kotlinx.serialization.Serializable

/**
 * Holds the connect and read timeouts, the user-agent string and a switch that disables network
 * access, with defaults for every field.
 */
@Serializable
data class NetworkConfig(
    val connectTimeout: Int = 10000,
    val readTimeout: Int = 10000,
    val userAgent: String = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
    val disabled: Boolean = false           // Whether internet access is disabled
)
