/*
 * Plain result holder pairing imported entries with an insertion count and collected error
 * messages.
 */
package io.github.jalvitra.offlinewebsearch.data.converters

import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

data class EntryJsonImportResult(
    val entries: List<Entry>,
    val inserted: Int,
    val errors: List<String>,
)
