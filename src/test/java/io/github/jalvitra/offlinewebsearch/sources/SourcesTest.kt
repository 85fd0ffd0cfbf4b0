/*
 * Runs end-to-end checks of feed sources: adding one through the UI, refetching outdated sources
 * on launch, deleting with or without their entries, disabling, and searching and ordering in
 * SourcesViewModel. A LocalServer serves the feed XML and records requests, so a test can assert
 * that a URL was never fetched. Helpers insert source and operational rows directly, with fetch
 * times set relative to now, to set up fresh or outdated sources. waitFor idles the main looper on
 * every poll, so work posted to the main thread runs while a condition is awaited.
 */
package io.github.jalvitra.offlinewebsearch.sources

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import io.github.jalvitra.offlinewebsearch.LocalServer
import io.github.jalvitra.offlinewebsearch.MainActivity
import io.github.jalvitra.offlinewebsearch.TestSupport
import io.github.jalvitra.offlinewebsearch.TestSupport.count
import io.github.jalvitra.offlinewebsearch.TestSupport.row
import io.github.jalvitra.offlinewebsearch.TestSupport.write
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceOrder
import io.github.jalvitra.offlinewebsearch.ui.SOURCE_FILTER_OPTIONS
import io.github.jalvitra.offlinewebsearch.ui.SourcesViewModel
import io.github.jalvitra.offlinewebsearch.util.DateUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class SourcesTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * JUnit makes a new instance per test, so each test gets its own server, closed after it.
     */
    private val server = LocalServer()

    @After fun closeServer() = server.close()

    /**
     * The host is fixed and the URL has no port; these links are only compared with stored link
     * values, so feed items and seeded entries can share them.
     */
    private fun link(name: String) = "http://127.0.0.1/e/$name"

    /**
     * Builds an RSS 2.0 channel with one item per name; for example, feed("A", "keep", "new")
     * yields two items linking to link("keep") and link("new").
     */
    private fun feed(title: String, vararg names: String) =
        "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>$title</title>" +
            names.joinToString("") { "<item><title>$it</title><link>${link(it)}</link></item>" } + "</channel></rss>"

    /** A source with its operational data; fetched hoursAgo hours ago. */
    private fun DatabaseState.source(path: String, title: String, hoursAgo: Long = 0, errors: Int = 0): Long = write { db ->
        val id = db.row("sourcedatamodel", "url" to server.url(path), "title" to title)
        // date_fetched is set hoursAgo before now, so hoursAgo = 2 marks a source as fetched two
        // hours earlier while the default 0 marks it as just fetched.
        db.row("sourceoperationaldata", "source_id" to id, "consecutive_errors" to errors,
            "date_fetched" to DateUtils.toIsoString(Instant.now().minus(hoursAgo, ChronoUnit.HOURS)))
        // write returns the block's value, so the new source id is handed back to the caller.
        id
    }

    /**
     * Entries get only a link and a source id, so the home list shows their link text.
     */
    private fun DatabaseState.entry(name: String, sourceId: Long) =
        write { it.row("linkdatamodel", "link" to link(name), "source_id" to sourceId) }

    /** Waits, running the main looper, until condition holds. */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Exact-text match, polled through waitFor so the looper keeps running.
     */
    private fun waitForText(text: String) = waitFor { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun openSources() {
        rule.onNodeWithText("Sources").performClick()
    }

    @Test fun addsFeedByUrlAndRefusesEmptyOrUnreachableUrl() {
        val state = TestSupport.activeDatabase()
        server.serve("/feed.xml", feed("Feed One", "a", "b"), "application/rss+xml")
        ActivityScenario.launch(MainActivity::class.java).use {
            openSources()
            rule.onNodeWithContentDescription("Add Source").performClick()
            rule.onNodeWithText("RSS / Atom feed").performClick()

            // Saving with an empty URL shows the required-field message before any request is
            // made.
            rule.onNodeWithText("Save").performClick()
            waitForText("URL is required")
            // /missing.xml is never served, so the server answers 404 and the dialog reports it.
            rule.onNodeWithText("Feed URL").performTextInput(server.url("/missing.xml"))
            rule.onNodeWithText("Save").performClick()
            waitForText("Cannot reach URL: HTTP status 404")
            // Neither failed save left a source row behind.
            assertEquals(0L, state.count("sourcedatamodel"))

            // Replacement clears the bad URL rather than appending to it.
            rule.onNodeWithText("Feed URL").performTextReplacement(server.url("/feed.xml"))
            // The auto tag is applied to each imported entry: two items give two tag rows at the
            // last assertions.
            rule.onNodeWithText("Auto tag").performTextInput("news")
            rule.onNodeWithText("Save").performClick()
            waitForText("Feed One")
            rule.onNodeWithText("Home").performClick()
            waitFor { listOf("a", "b").all { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
        }
        // Only one source exists, so the first row holds its id.
        val id = state.write { db -> db.rawQuery("SELECT id FROM sourcedatamodel", null).use { it.moveToFirst(); it.getLong(0) } }
        // Imported entries record both the source id and the source URL.
        assertEquals(2L, state.count("linkdatamodel", "source_id = ? AND source_url = ?", "$id", server.url("/feed.xml")))
        assertEquals(2L, state.count("entrycompactedtags", "tag = 'news'"))
        assertEquals(1L, state.count("sourceoperationaldata", "source_id = ? AND number_of_entries = 2", "$id"))
    }

    /**
     * A was fetched 2 hours ago and B just now, so only A is refetched on launch. A's feed now
     * lists keep and new, while the database holds keep and old.
     */
    @Test fun resumeRefetchesOutdatedSourceWithItsChangedFeedAndSkipsFreshOne() {
        val state = TestSupport.activeDatabase()
        server.serve("/a.xml", feed("A", "keep", "new"), "application/rss+xml")
        server.serve("/b.xml", feed("B", "b1"), "application/rss+xml")
        val a = state.source("/a.xml", "A", hoursAgo = 2)
        state.source("/b.xml", "B")
        state.entry("keep", a)
        state.entry("old", a)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The test ends once new is stored; the checks after it show that keep stays a single
            // row, old is removed because the feed dropped it, and /b.xml was never requested.
            waitFor { state.count("linkdatamodel", "link = ?", link("new")) == 1L }
        }
        assertEquals(1L, state.count("linkdatamodel", "link = ?", link("keep")))
        assertEquals(0L, state.count("linkdatamodel", "link = ?", link("old")))
        assertNull(server.requests["/b.xml"])
    }

    @Test fun deletesFromListWithEntriesAndFromEditedDetailWithout() {
        val state = TestSupport.activeDatabase()
        val alpha = state.source("/a.xml", "Alpha")
        val beta = state.source("/b.xml", "Beta")
        state.entry("a1", alpha)
        state.entry("a2", alpha)
        state.entry("b1", beta)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waiting for the home list first makes sure the data is loaded before navigating.
            waitForText(link("a1"))
            openSources()
            waitForText("Alpha")
            // Limits the match to the Delete button inside Alpha's row, since Beta's row has one
            // too.
            rule.onNode(hasText("Delete") and hasAnyAncestor(hasText("Alpha"))).performClick()
            // Ticks the option that also removes Alpha's two entries.
            rule.onNodeWithText("Also delete all entries from this source").performClick()
            // The confirm button is told apart from the row buttons by having a dialog as an
            // ancestor.
            rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
            waitFor { state.count("sourcedatamodel", "id = ?", "$alpha") == 0L }
            assertEquals(0L, state.count("linkdatamodel", "source_id = ?", "$alpha"))
            // Deleting a source also removes its operational row.
            assertEquals(0L, state.count("sourceoperationaldata", "source_id = ?", "$alpha"))
            rule.onNodeWithText("Home").performClick()
            waitFor { rule.onAllNodesWithText(link("b1")).fetchSemanticsNodes().isNotEmpty() && rule.onAllNodesWithText(link("a1")).fetchSemanticsNodes().isEmpty() }
            openSources()

            // Opens Beta's detail view; Edit appears only once it has loaded.
            rule.onNodeWithText("Beta").performClick()
            waitFor { rule.onAllNodesWithContentDescription("Edit").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithContentDescription("Edit").performClick()
            rule.onNodeWithText("Title").performTextReplacement("Beta two")
            // In edit mode the Save icon is found by content description, not by text.
            rule.onNodeWithContentDescription("Save").performClick()
            waitFor { state.count("sourcedatamodel", "title = 'Beta two'") == 1L }
            waitFor { rule.onAllNodesWithContentDescription("Delete").fetchSemanticsNodes().isNotEmpty() }
            // Deleted from the detail view without ticking the entries option, so b1 survives
            // (checked below).
            rule.onNodeWithContentDescription("Delete").performClick()
            rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
            waitFor { state.count("sourcedatamodel") == 0L }
        }
        assertEquals(1L, state.count("linkdatamodel", "source_id = ?", "$beta"))
    }

    /**
     * Both sources start with two consecutive errors. Beta is disabled, then Refresh all runs.
     * Alpha's fetch resets its errors to 0 and imports a1, while Beta gets no entries and no
     * request.
     */
    @Test fun disabledSourceStaysOutOfRefreshAll() {
        val state = TestSupport.activeDatabase()
        server.serve("/a.xml", feed("A", "a1"), "application/rss+xml")
        server.serve("/b.xml", feed("B", "b1"), "application/rss+xml")
        val alpha = state.source("/a.xml", "Alpha", errors = 2)
        val beta = state.source("/b.xml", "Beta", errors = 2)
        ActivityScenario.launch(MainActivity::class.java).use {
            openSources()
            waitForText("Beta")
            rule.onNodeWithText("Beta").performClick()
            // The detail view has one toggleable node, the enabled switch; the database check
            // confirms it turned off.
            rule.onNode(isToggleable()).performClick()
            waitFor { state.count("sourcedatamodel", "id = ? AND enabled = 0", "$beta") == 1L }
            rule.onNodeWithContentDescription("Back").performClick()
            waitForText("Disabled")
            rule.onNodeWithContentDescription("Refresh all sources").performClick()
            // Refresh all asks for confirmation before refetching.
            rule.onNodeWithText("Refetch").performClick()
            waitFor { state.count("sourceoperationaldata", "source_id = ? AND consecutive_errors = 0", "$alpha") == 1L }
        }
        assertEquals(1L, state.count("linkdatamodel", "source_id = ?", "$alpha"))
        assertEquals(0L, state.count("linkdatamodel", "source_id = ?", "$beta"))
        assertNull(server.requests["/b.xml"])
    }

    /**
     * Kotlin weekly (/b, fetched 3 hours ago), Zebra news (/a, 5 hours ago, 3 errors) and Apple
     * (/c/kotlin, no operational row) give each order a distinct result.
     */
    @Test fun searchAndFilterOptionsOrderTheList() {
        val state = TestSupport.activeDatabase()
        state.source("/b", "Kotlin weekly", hoursAgo = 3)
        state.source("/a", "Zebra news", hoursAgo = 5, errors = 3)
        state.write { it.row("sourcedatamodel", "url" to server.url("/c/kotlin"), "title" to "Apple") }
        // The view model is built directly, with no activity; runBlocking waits for the load to
        // finish.
        val vm = SourcesViewModel()
        runBlocking { vm.loadDataIfNeeded(TestSupport.context) }
        fun titles() = vm.filteredSources.map { it.title }
        fun order(by: SourceOrder): List<String> {
            // Picks the filter option whose key equals the enum constant's name.
            vm.setFilter(SOURCE_FILTER_OPTIONS.first { it.key == by.name }, TestSupport.context)
            return titles()
        }

        // The padded upper-case query matches the title Kotlin weekly and Apple's URL path
        // /c/kotlin, so search trims, ignores case and looks at URLs as well as titles.
        vm.searchQuery = " KOTLIN "
        vm.performSearch(TestSupport.context)
        assertEquals(listOf("Kotlin weekly", "Apple"), titles())
        vm.clearSearch(TestSupport.context)
        assertEquals(listOf("Apple", "Kotlin weekly", "Zebra news"), order(SourceOrder.ByTitle))
        // All URLs share the server prefix, so the paths decide: /a, /b, then /c/kotlin.
        assertEquals(listOf("Zebra news", "Kotlin weekly", "Apple"), order(SourceOrder.ByUrl))
        // Apple, with no fetch time, comes first, then Zebra news (5 hours ago) before Kotlin
        // weekly (3 hours ago).
        assertEquals(listOf("Apple", "Zebra news", "Kotlin weekly"), order(SourceOrder.ByFetchTime))
        // Only the first item is checked: the other two have no errors recorded, and the test sets
        // no order between them.
        assertEquals("Zebra news", order(SourceOrder.ByConsecutiveErrors).first())
    }
}
