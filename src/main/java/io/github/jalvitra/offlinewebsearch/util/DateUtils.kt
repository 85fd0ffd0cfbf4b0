package io.github.jalvitra.offlinewebsearch.util

import java.time.Instant
import java.time.temporal.ChronoUnit

object DateUtils {
    /** The current time as an ISO-8601 UTC timestamp, such as 2024-05-01T12:30:00Z. */
    val currentIsoTimestamp: String
        get() = toIsoString(Instant.now())

    fun toIsoString(instant: Instant): String = instant.truncatedTo(ChronoUnit.SECONDS).toString()
}
