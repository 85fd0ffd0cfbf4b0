package io.github.jalvitra.offlinewebsearch

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import io.github.jalvitra.offlinewebsearch.TestSupport.count
import io.github.jalvitra.offlinewebsearch.TestSupport.write
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseStatsRepository
import io.github.jalvitra.offlinewebsearch.data.NetworkConfig
import io.github.jalvitra.offlinewebsearch.ui.screens.OptionsScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptionsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun open(label: String) = rule.onNodeWithText(label).performScrollTo().performClick()

    private fun replaceText(label: String, text: String) =
        rule.onNodeWithText(label).performTextClearance().also { rule.onNodeWithText(label).performTextInput(text) }

    /** The screens that are not this area's: each entry calls its own callback. */
    @Test fun entriesAndDatabaseChoiceCallTheirCallbacks() {
        TestSupport.activeDatabase()
        runBlocking { AppConfigManager.createDatabaseFromAsset(TestSupport.context, "other.db") }
        val calls = mutableListOf<String>()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent {
                    OptionsScreen(
                        onDatabasesClick = { calls += "databases" },
                        onNavigateToDb = { url, state -> calls += "db $url ${state.displayName}" },
                        onPreselectedDbClick = { calls += "preselected" },
                        onAboutClick = { calls += "about" },
                        onLoggingClick = { calls += "log" },
                        onAdvancedClick = { calls += "advanced" },
                        onLinkCheckerClick = { calls += "checker" },
                        onActiveDbChange = { calls += "active $it" },
                    )
                }
            }
            rule.onNodeWithText("test.db").assertIsSelected()
            rule.onNodeWithText("other.db").assertIsNotSelected().performClick()
            rule.onNodeWithContentDescription("Details of test.db").performClick()
            listOf("Databases", "Preselected databases", "Link checker", "Advanced options", "App log", "About").forEach(::open)
            assertEquals(
                listOf("active other.db", "db test.db test.db", "databases", "preselected", "checker", "advanced", "log", "about"),
                calls
            )
        }
    }

    /** About shows name and version; the user's age and the network settings are in app_config.json at the next launch. */
    @Test fun aboutAndSettingsPersist() {
        TestSupport.activeDatabase()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Options").performClick()
            replaceText("User age", "21")

            open("About")
            rule.onNodeWithText("Offline Web Search").assertExists()
            rule.onNodeWithText("Version 1.0").assertExists()
            rule.onNodeWithContentDescription("Back").performClick()

            open("Advanced options")
            replaceText("Connect timeout (ms)", "abc")
            rule.onNodeWithText("Save").assertIsNotEnabled()
            replaceText("Connect timeout (ms)", "5000")
            replaceText("Read timeout (ms)", "7000")
            replaceText("User agent", "TestAgent")
            rule.onNode(isToggleable()).performClick()
            rule.onNodeWithText("Save").performScrollTo().performClick()
            rule.onNodeWithText("User age").assertExists()
        }
        TestSupport.freshConfig()
        val config = AppConfigManager.config.value
        assertEquals(21, config.userAge)
        assertEquals(NetworkConfig(5000, 7000, "TestAgent", true), config.networkConfig)
    }

    /** An error a repository logs shows in the app log with its details; clear empties the log. */
    @Test fun loggedErrorShowsAndClearEmptiesTheLog() {
        val state = TestSupport.activeDatabase()
        state.write { it.execSQL("DROP TABLE entrytransitionhistory") }
        runBlocking { DatabaseStatsRepository.getStats(TestSupport.context, state) }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Options").performClick()
            open("App log")
            rule.waitUntil(5000) {
                rule.onAllNodesWithText("Database: test.db", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            rule.onNodeWithText("Database: test.db", substring = true).performClick()
            rule.onNodeWithText("no such table: entrytransitionhistory", substring = true).assertExists()
            rule.onNodeWithText("Close").performClick()

            rule.onNodeWithContentDescription("Clear log").performClick()
            rule.onNodeWithText("Clear").performClick()
            rule.waitUntil(5000) { rule.onAllNodesWithText("No log entries").fetchSemanticsNodes().isNotEmpty() }
            assertEquals(0L, state.count("applogging"))
        }
    }
}
