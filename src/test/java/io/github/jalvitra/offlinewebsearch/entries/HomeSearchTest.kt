/*
 * Drives the main activity under Robolectric against a seeded database to check the home list,
 * search suggestions, paging, the visited and read-later filters, and the standalone read-later
 * screen. Each test writes rows through TestSupport before launching the activity, then finds and
 * clicks nodes through the compose rule. Loading is asynchronous, so it polls with waitUntil
 * instead of asserting at once. The activity's SearchViewModel is read back where the outcome is
 * state rather than visible text, such as the selected entry or the current page's items.
 */
package io.github.jalvitra.offlinewebsearch.entries

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import io.github.jalvitra.offlinewebsearch.MainActivity
import io.github.jalvitra.offlinewebsearch.TestSupport
import io.github.jalvitra.offlinewebsearch.TestSupport.count
import io.github.jalvitra.offlinewebsearch.TestSupport.row
import io.github.jalvitra.offlinewebsearch.TestSupport.write
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.OrderBy
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.ui.SearchViewModel
import io.github.jalvitra.offlinewebsearch.ui.screens.ReadLaterScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeSearchTest {
    /**
     * An empty compose rule sets no content of its own; it attaches to whatever the launched
     * activity composes, so nodes can only be queried after ActivityScenario.launch.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Matches whole text, not substrings, so "beta" finds the suggestion but not "Beta post". It
     * returns false when nothing matches instead of failing as onNodeWithText would.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls for up to 5000 ms; waitUntil throws on timeout, which fails the test.
     */
    private fun waitShown(text: String) = rule.waitUntil(5000) { shown(text) }

    /**
     * onActivity runs its block synchronously on the main thread, so vm is set before the return.
     * ViewModelProvider on the same activity hands back the instance the screen already uses.
     */
    private fun ActivityScenario<MainActivity>.viewModel(): SearchViewModel {
        var vm: SearchViewModel? = null
        onActivity { vm = ViewModelProvider(it)[SearchViewModel::class.java] }
        return vm!!
    }

    /** Seeds entries titled titles, the first one published last, so it comes first in the default order. */
    private fun seed(vararg titles: String) = TestSupport.activeDatabase().also { state ->
        state.write { db ->
            titles.forEachIndexed { i, title ->
                db.row("linkdatamodel", "link" to "http://localhost/$i", "title" to title, "date_published" to "2024-01-${30 - i}")
            }
        }
    }

    /**
     * Seeded dates are 2024-01-30, -29 and -28, so the default order is Alpha, Beta, Gamma.
     */
    @Test fun homeListsSearchesFromSuggestionAndOpensEntry() {
        val state = seed("Alpha post", "Beta post", "Gamma post")
        // One history row for "beta" makes it a suggestion once "bet" is typed.
        state.write { db -> db.row("searchhistory", "search_query" to "beta") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitShown("Alpha post")
            rule.onNodeWithText("Beta post").assertExists()
            // hasSetTextAction picks the search field; onNode fails unless exactly one editable
            // node exists.
            rule.onNode(hasSetTextAction()).performTextInput("bet")
            waitShown("beta")
            rule.onNodeWithText("beta").performClick()
            // Choosing the suggestion runs the search, so the list narrows to the match and Alpha
            // disappears.
            rule.waitUntil(5000) { !shown("Alpha post") && shown("Beta post") }
            // Two rows means picking a suggestion adds another history row rather than reusing the
            // seeded one.
            assertEquals(2L, state.count("searchhistory", "search_query = ?", "beta"))
            rule.onNodeWithText("Beta post").performClick()
            // Lets the click reach the view model before selectedEntry is read.
            rule.waitForIdle()
            assertEquals("Beta post", scenario.viewModel().selectedEntry?.title)
        }
    }

    /**
     * Five entries at two per page give 3 pages: Entry 1 and 2, then 3 and 4, then 5.
     */
    @Test fun pagesByLinksPerPageAndFiltersVisitedAndReadLater() {
        val state = seed("Entry 1", "Entry 2", "Entry 3", "Entry 4", "Entry 5")
        // Applied before launch so the activity starts with two links per page and date ordering.
        AppConfigManager.setDatabaseConfig("test.db") { it.copy(linksPerPage = 2, orderBy = OrderBy.DATE_PUBLISHED) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitShown("Page 1 of 3")
            rule.onNodeWithText("Entry 2").assertExists()
            rule.onNodeWithText("Entry 3").assertDoesNotExist()
            rule.onNodeWithContentDescription("Next page").performClick()
            rule.waitUntil(5000) { shown("Page 2 of 3") && shown("Entry 3") && !shown("Entry 1") }
            val vm = scenario.viewModel()
            // Destructuring needs at least two items; page 2 holds Entry 3 and Entry 4.
            val (third, fourth) = vm.filteredData
            assertEquals("Entry 3", third.title)
            // Runs on the main thread and passes the activity as the context that recordVisit
            // takes.
            scenario.onActivity {
                vm.recordVisit(it, third)
                vm.updateEntryBookmarked(fourth, true)
            }

            // Only Entry 3 was visited, so the filtered list fits on one page.
            rule.onNodeWithText("Visited").performClick()
            rule.waitUntil(5000) { shown("Page 1 of 1") && shown("Entry 3") && !shown("Entry 4") }
            rule.onNodeWithText("Read later").performClick()
            rule.waitUntil(5000) { shown("Entry 4") && !shown("Entry 3") }
            // A second click on Read later turns that filter off, bringing back all three pages.
            rule.onNodeWithText("Read later").performClick()
            waitShown("Page 1 of 3")
        }
    }

    @Test fun readLaterScreenListsThoseEntriesAndOpensOne() {
        val state = seed("Entry 1", "Entry 2")
        // entry_id 2 points at the second seeded row, which the assertions expect to be Entry 2.
        state.write { db -> db.row("readlater", "entry_id" to 2L) }
        // Set by the screen's callbacks, so the test can check what the clicks reported without
        // any navigation.
        var opened: Entry? = null
        var back = false
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { it.setContent { ReadLaterScreen(onEntryClick = { e -> opened = e }, onBack = { back = true }) } }
            waitShown("Entry 2")
            rule.onNodeWithText("Entry 1").assertDoesNotExist()
            rule.onNodeWithText("Entry 2").performClick()
            rule.onNodeWithContentDescription("Back").performClick()
            // Clicking a row passes its Entry to onEntryClick; the Back button calls onBack.
            assertEquals("Entry 2", opened?.title)
            assertTrue(back)
        }
    }
}
