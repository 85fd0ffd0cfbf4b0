/*
 * Robolectric UI tests of the entry detail, edit and home screens, with each test checking both
 * what the screen shows and what lands in the SQLite file. seed writes two link rows straight into
 * a fresh active database, and MainActivity is then launched on it. open waits for a title on home
 * and taps it into the detail screen, and value reads a single column back over a separate
 * connection. waitUntil calls poll the screen and the database together because saves finish
 * asynchronously. The last test instead mounts EntryEditScreen and EntryDetailScreen by hand
 * through setContent.
 */
package io.github.jalvitra.offlinewebsearch

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso.pressBack
import io.github.jalvitra.offlinewebsearch.TestSupport.count
import io.github.jalvitra.offlinewebsearch.TestSupport.row
import io.github.jalvitra.offlinewebsearch.TestSupport.write
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.ui.screens.EntryDetailScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.EntryEditScreen
import io.github.jalvitra.offlinewebsearch.ui.theme.OfflineWebSearchTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EntryDetailTest {
    /**
     * An empty compose rule starts no activity of its own; it finds the Compose hierarchy that
     * ActivityScenario.launch or setContent puts on screen.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val link = "https://example.com/a"

    /** Two entries; the first, "Kotlin news", is tagged "kotlin" and comes from a source. */
    private fun seed(): Pair<DatabaseState, Long> {
        val state = TestSupport.activeDatabase()
        // id is the row id of the "Kotlin news" insert: also returns that id after adding the tag
        // row, and it is the lambda's last value.
        val id = state.write { db ->
            val sourceId = db.row("sourcedatamodel", "url" to "https://example.com/feed.xml", "title" to "Example feed")
            // Inserted first with an earlier publish date, so the tag filter has a row it must
            // hide.
            db.row("linkdatamodel", "link" to "https://example.com/b", "title" to "Other page", "date_published" to "2024-01-01")
            db.row("linkdatamodel", "link" to link, "title" to "Kotlin news", "date_published" to "2024-01-02",
                "source_id" to sourceId, "source_url" to "https://example.com/feed.xml").also { db.row("entrycompactedtags", "entry_id" to it, "tag" to "kotlin") }
        }
        return state to id
    }

    /**
     * Unlike onNodeWithText, fetching the node list never throws, so this works inside waitUntil
     * whether zero, one or several nodes match.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun open(title: String) {
        // Each wait gives up and fails after 5000 ms.
        rule.waitUntil(5000) { shown(title) }
        rule.onNodeWithText(title).performClick()
        // The "Check status" text marks that the detail screen is showing; the read-only test
        // expects it there too.
        rule.waitUntil(5000) { shown("Check status") }
    }

    /**
     * Opens its own connection per call and returns the first row's value as text, so a counter
     * compares as "1", not 1.
     */
    private fun value(state: DatabaseState, column: String, id: Long) =
        state.write { db -> db.rawQuery("SELECT $column FROM linkdatamodel WHERE id = ?", arrayOf(id.toString())).use { it.moveToFirst(); it.getString(0) } }

    @Test fun detailShowsEntryAndSourceRecordsVisitAndTagSearchesHome() {
        val (state, id) = seed()
        ActivityScenario.launch(MainActivity::class.java).use {
            open("Kotlin news")
            rule.onNodeWithText("https://example.com/feed.xml").assertExists()
            rule.onNodeWithText(link).performClick()
            // Tapping the link is expected to raise page_rating_visits from zero to 1 while the
            // link stays on screen.
            rule.waitUntil(5000) { shown(link) && value(state, "page_rating_visits", id) == "1" }
            rule.onNodeWithText("kotlin").performScrollTo().performClick()
            // Tapping the tag leaves detail for home filtered by "kotlin": only the tagged entry
            // stays, and "Other page" disappears.
            rule.waitUntil(5000) { !shown("Check status") && shown("Kotlin news") && !shown("Other page") }
        }
    }

    @Test fun voteTagsAndReadLaterAreStored() {
        val (state, id) = seed()
        ActivityScenario.launch(MainActivity::class.java).use {
            open("Kotlin news")
            rule.onNodeWithText("Add vote").performScrollTo().performClick()
            rule.onNodeWithText("Vote").performTextInput("250")
            rule.onNodeWithText("Save").performClick()
            // 250 is typed but 100 is expected both on screen and in page_rating_votes, so the
            // stored vote is capped at that value.
            rule.waitUntil(5000) { shown("100") && value(state, "page_rating_votes", id) == "100" }

            rule.onNodeWithContentDescription("Edit tags").performScrollTo().performClick()
            // The tags dialog has a single editable field; a comma-separated value becomes
            // separate tags, giving two tag rows for this entry.
            rule.onNode(hasSetTextAction()).performTextReplacement("kotlin, news")
            rule.onNodeWithText("Save").performClick()
            rule.waitUntil(5000) { shown("news") && state.count("entrycompactedtags", "entry_id = ?", id.toString()) == 2L }

            rule.onNodeWithContentDescription("Read later").performClick()
            // Adding to read later writes one readlater row, and the button's description then
            // switches to its remove form.
            rule.waitUntil(5000) { shown("Kotlin news") && state.count("readlater", "entry_id = ?", id.toString()) == 1L }
            rule.onNodeWithContentDescription("Remove from read later").assertExists()

            // Home shows the stored vote and tags; the reopened entry's tags are saved again whole.
            pressBack()
            rule.waitUntil(5000) { shown("100") && shown("news") }
            open("Kotlin news")
            rule.onNodeWithContentDescription("Edit tags").performScrollTo().performClick()
            // The dialog is prefilled with the stored tags joined by comma and space.
            rule.onNode(hasSetTextAction()).assert(hasText("kotlin, news"))
            rule.onNodeWithText("Save").performClick()
            // The dialog is closed once the prefilled text is gone.
            rule.waitUntil(5000) { !shown("kotlin, news") }
            // Saving the unchanged tags replaces them and leaves two rows, with no duplicates.
            assertEquals(2L, state.count("entrycompactedtags", "entry_id = ?", id.toString()))
        }
    }

    @Test fun editChangesTitleRemoveDeletesAndAddInsertsEnrichedEntry() {
        val (state, id) = seed()
        // The served page has a title, a description meta tag and a relative og:image path, so the
        // added entry can be checked for all three values.
        LocalServer().use { server ->
            server.serve("/page.html", "<html><head><title>Local page</title><meta name=\"description\" content=\"About it\">" +
                "<meta property=\"og:image\" content=\"/thumb.png\"></head><body></body></html>")
            ActivityScenario.launch(MainActivity::class.java).use {
                open("Kotlin news")
                rule.onNodeWithContentDescription("Edit").performClick()
                // The title field is found by its current text and overwritten.
                rule.onNodeWithText("Kotlin news").performTextReplacement("Kotlin weekly")
                rule.onNodeWithContentDescription("Save").performClick()
                rule.waitUntil(5000) { shown("Check status") && shown("Kotlin weekly") }
                assertEquals("Kotlin weekly", value(state, "title", id))

                rule.onNodeWithContentDescription("Remove entry").performClick()
                // Removal needs a confirmation dialog before the row is deleted and home shows
                // again.
                rule.onNodeWithText("Remove").performClick()
                rule.waitUntil(5000) { !shown("Check status") && shown("Other page") }
                assertEquals(0L, state.count("linkdatamodel", "id = ?", id.toString()))

                rule.onNodeWithContentDescription("Add entry").performClick()
                rule.onNodeWithText("Link").performTextInput(server.url("/page.html"))
                rule.onNodeWithContentDescription("Save").performClick()
                // Adding fetches the page from the local server first, so this wait is longer.
                rule.waitUntil(10000) { shown("Local page") }
                // The thumbnail is expected as the absolute URL, with the relative image path
                // resolved against the server.
                assertEquals(1L, state.count("linkdatamodel", "title = ? AND description = ? AND thumbnail = ?", "Local page", "About it", server.url("/thumb.png")))
            }
        }
    }

    @Test fun readOnlyDatabaseOffersNoEditingAndEmptyLinkIsRefused() {
        val (state, id) = seed()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { it.setContent { OfflineWebSearchTheme { EntryEditScreen(Entry(), {}, {}) } } }
            rule.onNodeWithContentDescription("Save").performClick()
            rule.waitForIdle()
            // An empty link is refused with a toast, and the row count stays at the two seeded
            // rows.
            assertEquals("Link cannot be empty", ShadowToast.getTextOfLatestToast())
            assertEquals(2L, state.count("linkdatamodel"))

            // Every configured database is marked read-only before the detail screen is mounted.
            AppConfigManager.updateConfig { c -> c.copy(databases = c.databases.mapValues { it.value.copy(isReadOnly = true) }) }
            val entry = Entry(id = id, link = link, title = "Kotlin news")
            scenario.onActivity { it.setContent { OfflineWebSearchTheme { EntryDetailScreen(entry, {}, {}, {}, {}, {}, {}, {}, {}, {}) } } }
            rule.onNodeWithText("Kotlin news").assertExists()
            // Read-only mode hides every editing control, while the title and the status check
            // stay.
            listOf("Edit", "Remove entry", "Read later", "Edit tags").forEach { rule.onNodeWithContentDescription(it).assertDoesNotExist() }
            rule.onNodeWithText("Add vote").assertDoesNotExist()
            rule.onNodeWithText("Check status").assertExists()
        }
    }
}
