/*
 * Covers the link tools in the UI: checking a stored link's status from its detail view, browsing
 * the entries parsed from a feed, and the Options link checker. Each test seeds linkdatamodel rows
 * that point at a LocalServer, which use closes once the activity scenario ends. When an opened
 * URL matches a stored row, the detail view shows that row's title instead of the parsed one,
 * which is how the tests tell the two cases apart. waitFor polls until every given text is
 * present.
 */
package io.github.jalvitra.offlinewebsearch.ui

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
import io.github.jalvitra.offlinewebsearch.LocalServer
import io.github.jalvitra.offlinewebsearch.MainActivity
import io.github.jalvitra.offlinewebsearch.TestSupport
import io.github.jalvitra.offlinewebsearch.TestSupport.row
import io.github.jalvitra.offlinewebsearch.TestSupport.write
import io.github.jalvitra.offlinewebsearch.webtoolkit.PAGE
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinkToolsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Each text must match a whole node text; the wait fails after 5000 ms.
     */
    private fun waitFor(vararg texts: String) = rule.waitUntil(5000) { texts.all(::shown) }

    /** Home entry > detail > Check status > Show page data; a feed entry opens as stored, or else as parsed. */
    @Test fun pageDataOfAFeedOpensTheTappedEntry() {
        val state = TestSupport.activeDatabase()
        LocalServer().use { server ->
            server.serve("/rss", """<rss version="2.0"><channel><title>Feed</title><item><title>First</title><link>${server.url("/1")}</link></item>
                <item><title>Second</title><link>${server.url("/2")}</link></item></channel></rss>""", "application/rss+xml")
            // Only the feed itself and /1 are stored; /2 has no row, so it can only open as
            // parsed.
            state.write { db ->
                db.row("linkdatamodel", "link" to server.url("/rss"), "title" to "My feed")
                db.row("linkdatamodel", "link" to server.url("/1"), "title" to "Stored")
            }
            ActivityScenario.launch(MainActivity::class.java).use {
                waitFor("My feed")
                rule.onNodeWithText("My feed").performClick()
                waitFor("Check status")
                // The button may lie below the fold, so it is scrolled into view before clicking.
                rule.onNodeWithText("Check status").performScrollTo().performClick()
                // The server answers the feed URL with 200, which the check reports as valid.
                waitFor("Status code: 200", "Valid: yes")
                rule.onNodeWithText("Show page data").performClick()
                waitFor("First")
                // First links to /1, which is stored, so its detail view shows "Stored" rather
                // than "First".
                rule.onNodeWithText("First").performClick()
                waitFor("Stored", "Check status")
                // Back returns to the list of page data, so Second can be opened next.
                pressBack()
                waitFor("Second")
                rule.onNodeWithText("Second").performClick()
                // /2 has no stored row, so the detail view shows the parsed title Second.
                waitFor("Second", "Check status")
            }
        }
    }

    /** Options > Link checker refuses an empty URL, reports a missing page, checks a typed one and opens the entry with that link. */
    @Test fun linkCheckerOpensTheEntryWithTheCheckedLink() {
        val state = TestSupport.activeDatabase()
        LocalServer().use { server ->
            server.serve("/page", PAGE)
            val link = server.url("/page")
            state.write { it.row("linkdatamodel", "link" to link, "title" to "Stored") }
            ActivityScenario.launch(MainActivity::class.java).use {
                rule.onNodeWithText("Options").performClick()
                rule.onNodeWithText("Link checker").performScrollTo().performClick()
                rule.onNodeWithContentDescription("Check").performClick()
                // The empty-field message appears without waiting, since no request is made.
                rule.onNodeWithText("Enter a URL first").assertExists()
                // /missing is not served, so the check reports 404 and not valid.
                rule.onNodeWithText("URL").performTextInput(server.url("/missing"))
                rule.onNodeWithContentDescription("Check").performClick()
                waitFor("Status code: 404", "Valid: no")
                rule.onNodeWithText("URL").performTextReplacement(link)
                rule.onNodeWithContentDescription("Check").performClick()
                // Open entry is offered because a stored row has exactly this link.
                waitFor("Status code: 200", "Open entry")
                rule.onNodeWithText("Open entry").performClick()
                waitFor("Stored", "Check status")
            }
        }
    }
}
