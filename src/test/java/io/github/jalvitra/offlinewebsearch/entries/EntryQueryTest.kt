package io.github.jalvitra.offlinewebsearch.entries

import io.github.jalvitra.offlinewebsearch.TestSupport
import io.github.jalvitra.offlinewebsearch.TestSupport.row
import io.github.jalvitra.offlinewebsearch.TestSupport.write
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.OrderBy
import io.github.jalvitra.offlinewebsearch.data.repositories.getEntriesPage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntryQueryTest {
    private fun DatabaseState.page(query: String?, orderBy: OrderBy = OrderBy.DATE_CREATED) =
        runBlocking { getEntriesPage(this@page, TestSupport.context, query, orderBy, 0, 50, false, false) }

    private fun DatabaseState.ids(query: String?) = page(query).mapNotNull { it.id }.toSet()

    @Test fun searchTextSelectsRowsWithValuesAsParameters() {
        val state = TestSupport.activeDatabase()
        state.write { db ->
            db.row("linkdatamodel", "link" to "http://localhost/1", "title" to "Kotlin news", "source_id" to 1)
            db.row("linkdatamodel", "link" to "http://localhost/2", "title" to "O'Brien's notes", "source_id" to 2,
                "source_url" to "http://localhost/feed")
            db.row("linkdatamodel", "link" to "http://localhost/3", "title" to "Garden", "description" to "about kotlin", "source_id" to 1)
            db.row("entrycompactedtags", "entry_id" to 1L, "tag" to "tech")
            db.row("entrycompactedtags", "entry_id" to 1L, "tag" to "news")
            db.row("socialdata", "entry_id" to 1L, "stars" to 10)
        }
        assertEquals(setOf(1L, 2L, 3L), state.ids(""))
        assertEquals(setOf(1L, 2L, 3L), state.ids(null))
        assertEquals(setOf(1L, 3L), state.ids("kotlin"))
        assertEquals(setOf(1L, 3L), state.ids("source_id = '1'"))
        assertEquals(setOf(2L), state.ids("source_url = 'http://localhost/feed'"))
        assertEquals(setOf(1L), state.ids("tag LIKE '%ew%'"))
        assertEquals(setOf(1L), state.ids("tag = 'tech' AND source_id = '1'"))
        assertEquals(setOf(2L), state.ids("O'Brien"))
        assertEquals(setOf(2L), state.ids("title = 'O''Brien''s notes'"))
        assertEquals(emptySet<Long>(), state.ids("title = 'x' OR '1'='1'"))
        assertEquals(emptySet<Long>(), state.ids("nosuch = 'kotlin'"))
        val first = state.page("source_id = '1'").first { it.id == 1L }
        assertEquals(listOf("tech", "news"), first.tags)
        assertEquals(10, first.socialData?.stars)
    }

    @Test fun eachOrderPutsRowsInItsOrder() {
        val state = TestSupport.activeDatabase()
        state.write { db ->
            db.row("linkdatamodel", "link" to "http://localhost/1", "page_rating_votes" to 1, "page_rating_visits" to 3,
                "date_created" to "2024-01-01", "date_published" to "2024-03-01")
            db.row("linkdatamodel", "link" to "http://localhost/2", "page_rating_votes" to 3, "page_rating_visits" to 1,
                "date_created" to "2024-01-03", "date_published" to "2024-01-01")
            db.row("linkdatamodel", "link" to "http://localhost/3", "page_rating_votes" to 2, "page_rating_visits" to 2,
                "date_created" to "2024-01-02", "date_published" to "2024-02-01")
            db.row("socialdata", "entry_id" to 1L, "stars" to 5)
            db.row("socialdata", "entry_id" to 2L, "followers_count" to 7)
            db.row("socialdata", "entry_id" to 3L, "stars" to 9, "followers_count" to 2)
        }
        val expected = mapOf(
            OrderBy.PAGE_RATING_VOTES to listOf(2L, 3L, 1L),
            OrderBy.PAGE_RATING_VISITS_DESC to listOf(1L, 3L, 2L),
            OrderBy.PAGE_RATING_VISITS_ASC to listOf(2L, 3L, 1L),
            OrderBy.DATE_CREATED to listOf(2L, 3L, 1L),
            OrderBy.DATE_PUBLISHED to listOf(1L, 3L, 2L),
            OrderBy.STARS_DESC to listOf(3L, 1L, 2L),
            OrderBy.STARS_ASC to listOf(2L, 1L, 3L),
            OrderBy.FOLLOWERS_COUNT_DESC to listOf(2L, 3L, 1L),
            OrderBy.FOLLOWERS_COUNT_ASC to listOf(1L, 3L, 2L),
        )
        for ((order, ids) in expected) assertEquals(order.name, ids, state.page(null, order).map { it.id })
    }
}
