package io.github.jalvitra.offlinewebsearch.ui

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import io.github.jalvitra.offlinewebsearch.LocalServer
import io.github.jalvitra.offlinewebsearch.MainActivity
import io.github.jalvitra.offlinewebsearch.TestSupport
import io.github.jalvitra.offlinewebsearch.TestSupport.row
import io.github.jalvitra.offlinewebsearch.TestSupport.write
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.ui.screens.UrlLinkCheckerScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.UrlPreviewScreen
import io.github.jalvitra.offlinewebsearch.ui.screens.UrlStatusScreen
import io.github.jalvitra.offlinewebsearch.ui.theme.OfflineWebSearchTheme
import io.github.jalvitra.offlinewebsearch.webtoolkit.PAGE
import io.github.jalvitra.offlinewebsearch.webtoolkit.RSS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinkToolsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun ActivityScenario<MainActivity>.show(content: @Composable () -> Unit) =
        onActivity { it.setContent { OfflineWebSearchTheme { content() } } }

    private fun waitFor(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun statusScreenShowsTheStatusCode() {
        TestSupport.activeDatabase()
        LocalServer().use { server ->
            server.serve("/page", PAGE)
            var previewed = false
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                scenario.show { UrlStatusScreen(server.url("/page"), { previewed = true }, {}) }
                waitFor("Status code: 200")
                rule.onNodeWithText("Valid: yes").assertExists()
                rule.onNodeWithText("Show page data").performClick()
                assertTrue(previewed)
                scenario.show { UrlStatusScreen(server.url("/missing"), {}, {}) }
                waitFor("Status code: 404")
                rule.onNodeWithText("Valid: no").assertExists()
            }
        }
    }

    @Test fun pageDataShowsPageTitleAndFeedItems() {
        TestSupport.activeDatabase()
        LocalServer().use { server ->
            server.serve("/page", PAGE)
            server.serve("/rss", RSS, "application/rss+xml")
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                scenario.show { UrlPreviewScreen(server.url("/page"), {}, {}) }
                waitFor("Local page")
                scenario.show { UrlPreviewScreen(server.url("/rss"), {}, {}) }
                waitFor("Second")
                rule.onNodeWithText("First").assertExists()
            }
        }
    }

    @Test fun linkCheckerOpensTheEntryWithTheCheckedLink() {
        val state = TestSupport.activeDatabase()
        LocalServer().use { server ->
            server.serve("/page", PAGE)
            val link = server.url("/page")
            state.write { it.row("linkdatamodel", "link" to link, "title" to "Stored") }
            var opened: Entry? = null
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                scenario.show { UrlLinkCheckerScreen("", {}, { opened = it }) }
                rule.onNodeWithContentDescription("Check").performClick()
                rule.onNodeWithText("Enter a URL first").assertExists()
                rule.onNodeWithText("URL").performTextInput(link)
                rule.onNodeWithContentDescription("Check").performClick()
                waitFor("Status code: 200")
                waitFor("Open entry")
                rule.onNodeWithText("Open entry").performClick()
                assertEquals(link, opened?.link)
            }
        }
    }
}
