package io.github.jalvitra.offlinewebsearch

import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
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
    @get:Rule val rule = createEmptyComposeRule()

    private fun seed(): Pair<DatabaseState, Entry> {
        val state = TestSupport.activeDatabase()
        val id = state.write { db -> db.row("linkdatamodel", "link" to "https://example.com/a", "title" to "Kotlin news", "page_rating_votes" to 0) }
        return state to Entry(id = id, link = "https://example.com/a", title = "Kotlin news", page_rating_votes = 0)
    }

    private fun value(state: DatabaseState, column: String, id: Long?) =
        state.write { db -> db.rawQuery("SELECT $column FROM linkdatamodel WHERE id = ?", arrayOf(id.toString())).use { it.moveToFirst(); it.getString(0) } }

    /** Shows the detail screen alone, feeding the entries it hands back into it. */
    private fun ActivityScenario<MainActivity>.showDetail(entry: Entry, onEdit: () -> Unit = {}) = onActivity {
        it.setContent {
            OfflineWebSearchTheme {
                var shown by remember { mutableStateOf(entry) }
                EntryDetailScreen(shown, {}, onEdit, {}, {}, {}, { e -> shown = e }, {}, {}, {})
            }
        }
    }

    @Test fun voteAndTagsAreStoredAndShown() {
        val (state, entry) = seed()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.showDetail(entry)
            rule.onNodeWithText("Add vote").performScrollTo().performClick()
            rule.onNodeWithText("Vote").performTextInput("250")
            rule.onNodeWithText("Save").performClick()
            rule.waitUntil(5000) { value(state, "page_rating_votes", entry.id) == "100" }
            rule.onNodeWithText("100").assertExists()

            rule.onNodeWithContentDescription("Edit tags").performScrollTo().performClick()
            rule.onNodeWithText("tag1, tag2, tag3").performTextInput("kotlin, news")
            rule.onNodeWithText("Save").performClick()
            rule.waitUntil(5000) { state.count("entrycompactedtags", "entry_id = ?", entry.id.toString()) == 2L }
            rule.onNodeWithText("news").assertExists()
        }
    }

    @Test fun editChangesTitleAndAddInsertsEnrichedEntry() {
        val (state, entry) = seed()
        LocalServer().use { server ->
            server.serve("/page.html", "<html><head><title>Local page</title><meta name=\"description\" content=\"About it\">" +
                "<meta property=\"og:image\" content=\"/thumb.png\"></head><body></body></html>")
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                var saved: Entry? = null
                scenario.onActivity { it.setContent { OfflineWebSearchTheme { EntryEditScreen(entry, { e -> saved = e }, {}) } } }
                rule.onNodeWithText("Link").assertDoesNotExist()
                rule.onNodeWithText("Kotlin news").performTextReplacement("Kotlin weekly")
                rule.onNodeWithContentDescription("Save").performClick()
                rule.waitUntil(5000) { saved != null }
                assertEquals("Kotlin weekly", value(state, "title", entry.id))
                assertEquals("Kotlin weekly", saved?.title)

                saved = null
                scenario.onActivity { it.setContent { OfflineWebSearchTheme { EntryEditScreen(Entry(), { e -> saved = e }, {}) } } }
                rule.onNodeWithText("Link").performTextInput(server.url("/page.html"))
                rule.onNodeWithContentDescription("Save").performClick()
                rule.waitUntil(10000) { saved != null }
                assertEquals("Local page", saved?.title)
                assertEquals("About it", saved?.description)
                assertEquals(server.url("/thumb.png"), saved?.thumbnail)
                assertEquals(2L, state.count("linkdatamodel"))
            }
        }
    }

    @Test fun readOnlyDatabaseOffersNoEditingAndEmptyLinkIsRefused() {
        val (state, entry) = seed()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { it.setContent { OfflineWebSearchTheme { EntryEditScreen(Entry(), {}, {}) } } }
            rule.onNodeWithContentDescription("Save").performClick()
            rule.waitForIdle()
            assertEquals("Link cannot be empty", ShadowToast.getTextOfLatestToast())
            assertEquals(1L, state.count("linkdatamodel"))

            AppConfigManager.updateConfig { c -> c.copy(databases = c.databases.mapValues { it.value.copy(isReadOnly = true) }) }
            scenario.showDetail(entry)
            rule.onNodeWithText("Kotlin news").assertExists()
            listOf("Edit", "Remove entry", "Read later", "Edit tags").forEach { rule.onNodeWithContentDescription(it).assertDoesNotExist() }
            rule.onNodeWithText("Add vote").assertDoesNotExist()
            rule.onNodeWithText("Check status").assertExists()
        }
    }
}
