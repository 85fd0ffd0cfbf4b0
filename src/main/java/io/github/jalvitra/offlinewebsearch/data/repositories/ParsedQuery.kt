package io.github.jalvitra.offlinewebsearch.data.repositories

/**
 * Sealed, so a `when` over these three cases can be exhaustive without an else.
 */
sealed class ParsedQuery {
    /** Free text match. */
    data class FullText(val term: String) : ParsedQuery()

    /** Field:value exact match. */
    data class FieldExact(val field: String, val term: String) : ParsedQuery()

    /** Field:contains match. */
    data class FieldContains(val field: String, val term: String) : ParsedQuery()
}
