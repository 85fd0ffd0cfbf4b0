package io.github.jalvitra.offlinewebsearch.data.repositories

import io.github.jalvitra.offlinewebsearch.data.OrderBy

/**
 * Returns an ORDER BY term. The query must define the table aliases l and s.
 */
private fun OrderBy.toSqlColumn(): String {
    return when (this) {
        OrderBy.PAGE_RATING_VOTES -> "l.page_rating_votes DESC"
        OrderBy.PAGE_RATING_VISITS_DESC -> "l.page_rating_visits DESC"
        OrderBy.PAGE_RATING_VISITS_ASC -> "l.page_rating_visits ASC"
        OrderBy.DATE_CREATED -> "l.date_created DESC"
        OrderBy.DATE_PUBLISHED -> "l.date_published DESC"
        // Rows with no stars or followers value sort as 0 instead of NULL.
        OrderBy.STARS_DESC -> "COALESCE(s.stars, 0) DESC"
        OrderBy.STARS_ASC -> "COALESCE(s.stars, 0) ASC"
        OrderBy.FOLLOWERS_COUNT_DESC -> "COALESCE(s.followers_count, 0) DESC"
        OrderBy.FOLLOWERS_COUNT_ASC -> "COALESCE(s.followers_count, 0) ASC"
    }
}
