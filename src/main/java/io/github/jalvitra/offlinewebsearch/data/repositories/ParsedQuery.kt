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

    companion object {
        /** `field = 'value'` or `field LIKE 'value'` (a quote inside the value doubled), with an AND next to it. */
        private val clause = Regex("""(?:\bAND\s+)?(\w+)(\s*=|\s+LIKE)\s*'((?:[^']|'')*)'(?:\s+AND\b)?""", RegexOption.IGNORE_CASE)

        /**
         * Splits search text into its field clauses and its free text. A clause whose field is not
         * in fields stays part of the free text; a LIKE value drops its leading and trailing '%'.
         */
        fun parse(text: String, fields: Set<String>): List<ParsedQuery> {
            val clauses = mutableListOf<ParsedQuery>()
            val freeText = StringBuilder()
            var end = 0
            for (match in clause.findAll(text)) {
                val field = match.groupValues[1].lowercase()
                if (field !in fields) continue
                freeText.append(text, end, match.range.first).append(' ')
                end = match.range.last + 1
                val value = match.groupValues[3].replace("''", "'")
                clauses += if (match.groupValues[2].trim() == "=") FieldExact(field, value)
                else FieldContains(field, value.removePrefix("%").removeSuffix("%"))
            }
            freeText.append(text, end, text.length)
            val term = freeText.trim().replace(Regex("\\s+"), " ")
            return if (term.isEmpty()) clauses else listOf(FullText(term)) + clauses
        }
    }
}
