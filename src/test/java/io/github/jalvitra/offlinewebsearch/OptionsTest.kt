/*
 * Robolectric UI tests of the Options screen and the screens it leads to: choosing the active
 * database, navigating to its sub-screens, saving settings, and the app log. Each test sets up
 * state through TestSupport and AppConfigManager before launching MainActivity, then drives the UI
 * by visible text. Settings are checked after launch by reloading the configuration, and database
 * effects by counting rows. open and replaceText are the shared steps, with scrolling first
 * because Options entries may start off screen.
 */
package io.github.jalvitra.offlinewebsearch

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
import androidx.test.espresso.Espresso.pressBack
import io.github.jalvitra.offlinewebsearch.TestSupport.count
import io.github.jalvitra.offlinewebsearch.TestSupport.write
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseStatsRepository
import io.github.jalvitra.offlinewebsearch.data.NetworkConfig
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

    /**
     * Clears the field, then finds it again by its label for the input, because the clearance also
     * removes the old text.
     */
    private fun replaceText(label: String, text: String) =
        rule.onNodeWithText(label).performTextClearance().also { rule.onNodeWithText(label).performTextInput(text) }

    /** Options switches the active database and leads to the database, databases, presets and link checker screens. */
    @Test fun databaseChoiceAndEntriesLeadToTheirScreens() {
        TestSupport.activeDatabase()
        // A second database exists but is not active, so the list has two choices.
        runBlocking { AppConfigManager.createDatabaseFromAsset(TestSupport.context, "other.db") }
        val server = LocalServer().apply { serve("/presets.txt", "", "text/plain") }
        // The presets screen gets its URL from this system property, so it loads an empty local
        // file.
        System.setProperty("offlinewebsearch.presetsUrl", server.url("/presets.txt"))
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Options").performClick()
            rule.onNodeWithText("test.db").assertIsSelected()
            rule.onNodeWithText("other.db").assertIsNotSelected().performClick()
            rule.onNodeWithText("other.db").assertIsSelected()
            // Selecting in the list changes the active database in the configuration at once.
            assertEquals("other.db", AppConfigManager.config.value.activeDatabase)
            rule.onNodeWithContentDescription("Details of test.db").performClick()
            rule.onNodeWithText("Set as Active Database").assertExists()
            pressBack()
            // Each key is the Options entry to open; each value is text its screen must show.
            mapOf("Databases" to "Add by URL", "Preselected databases" to "Preselected Databases", "Link checker" to "Link Checker")
                .forEach { (entry, shown) ->
                    open(entry)
                    rule.onNodeWithText(shown).assertExists()
                    pressBack()
                }
        }
        // Stopped only after the activity has closed, so the presets screen can still reach it
        // while open.
        server.close()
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
            // A non-numeric timeout disables Save; valid values are entered before saving.
            rule.onNodeWithText("Save").assertIsNotEnabled()
            replaceText("Connect timeout (ms)", "5000")
            replaceText("Read timeout (ms)", "7000")
            replaceText("User agent", "TestAgent")
            // onNode needs exactly one match, so the toggle is the single toggleable on this
            // screen.
            rule.onNode(isToggleable()).performClick()
            rule.onNodeWithText("Save").performScrollTo().performClick()
            // Saving returns to Options, where the age field is found again.
            rule.onNodeWithText("User age").assertExists()
        }
        // Re-initializing reads the configuration back from files, so the asserts see what was
        // persisted, not the in-memory copy.
        TestSupport.freshConfig()
        val config = AppConfigManager.config.value
        assertEquals(21, config.userAge)
        // Field order is connect timeout, read timeout, user agent, then the toggled flag, which
        // is now true.
        assertEquals(NetworkConfig(5000, 7000, "TestAgent", true), config.networkConfig)
    }

    /** An error a repository logs shows in the app log with its details; clear empties the log. */
    @Test fun loggedErrorShowsAndClearEmptiesTheLog() {
        val state = TestSupport.activeDatabase()
        // With this table dropped, getStats hits a SQLite error and logs it.
        state.write { it.execSQL("DROP TABLE entrytransitionhistory") }
        runBlocking { DatabaseStatsRepository.getStats(TestSupport.context, state) }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Options").performClick()
            open("App log")
            rule.waitUntil(5000) {
                // The log row's text contains the database name among other text, hence the
                // substring match.
                rule.onAllNodesWithText("Database: test.db", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            rule.onNodeWithText("Database: test.db", substring = true).performClick()
            // The details dialog shows the SQLite message.
            rule.onNodeWithText("no such table: entrytransitionhistory", substring = true).assertExists()
            rule.onNodeWithText("Close").performClick()

            rule.onNodeWithContentDescription("Clear log").performClick()
            rule.onNodeWithText("Clear").performClick()
            rule.waitUntil(5000) { rule.onAllNodesWithText("No log entries").fetchSemanticsNodes().isNotEmpty() }
            // Clearing after confirmation empties the applogging table in the active database.
            assertEquals(0L, state.count("applogging"))
        }
    }
}
