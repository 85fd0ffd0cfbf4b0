/*
 * Robolectric tests of database handling. They cover the startup wizard, downloads of plain and
 * zipped databases from a LocalServer, the Databases screen's add, update, detail, export and
 * delete flow, and the preselected list. Each test resets the config through TestSupport and
 * serves its files from the local server. Because the app finishes its work asynchronously, the
 * tests poll AppConfigManager.config or the UI with waitFor. After each test the server closes and
 * the presets URL property is cleared, so neither carries over to the next test.
 */
package io.github.jalvitra.offlinewebsearch

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import io.github.jalvitra.offlinewebsearch.TestSupport.context
import io.github.jalvitra.offlinewebsearch.TestSupport.count
import io.github.jalvitra.offlinewebsearch.TestSupport.row
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseStatus
import io.github.jalvitra.offlinewebsearch.data.OrderBy
import io.github.jalvitra.offlinewebsearch.ui.screens.DatabasePreselectedListScreen
import io.github.jalvitra.offlinewebsearch.ui.theme.OfflineWebSearchTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class DatabasesTest {
    /**
     * An empty rule is used because each test launches MainActivity itself through
     * ActivityScenario, and the rule then finds whatever that activity composes.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * JUnit builds a new instance for each test, so each test gets its own server.
     */
    private val server = LocalServer()
    /**
     * A getter, so every read sees the config's current value rather than a copy taken once.
     */
    private val config get() = AppConfigManager.config.value

    @After fun close() {
        // Closes the server this test started.
        server.close()
        // Clearing the property lets later tests fall back to the app's own presets address.
        System.clearProperty("offlinewebsearch.presetsUrl")
    }

    /** A database made from the schema with one entry, embedded settings and a default view. */
    private fun dbBytes(): ByteArray {
        // The old file is deleted first, so openOrCreateDatabase starts from an empty file.
        val file = File(context.cacheDir, "seed.db").apply { delete() }
        // The schema is split on semicolons because execSQL runs one statement per call.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            context.assets.open("schema.sql").reader().readText().split(';').filter { it.isNotBlank() }.forEach(db::execSQL)
            db.row("linkdatamodel", "link" to "https://a.example/1", "title" to "One")
            // links_per_page 20 is the stored value that the import raises, and show_icons false
            // is checked in downloads.
            db.row("configurationentry", "links_per_page" to 20, "show_icons" to false)
            // This default view is the source of the OrderBy.DATE_CREATED that downloads expects.
            db.row("searchview", "order_by" to "DATE_CREATED", "is_default" to 1)
        }
        return file.readBytes()
    }

    private fun serveDatabases(): Pair<String, String> {
        val db = dbBytes()
        // The database sits under a folder inside the zip, so the unpacking step has to find it in
        // a subdirectory.
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("data/seed.db")); it.write(db) }
        }
        server.serve("/a.db", db, "application/octet-stream")
        server.serve("/b.zip", zip.toByteArray(), "application/zip")
        // Returns the plain database URL first and the zip URL second.
        return server.url("/a.db") to server.url("/b.zip")
    }

    /**
     * Marks the fresh config as initialized, so the startup wizard stays closed.
     */
    private fun initialized() {
        TestSupport.freshConfig()
        AppConfigManager.updateConfig { it.copy(initialized = true) }
    }

    /**
     * Replaces the activity's content with the given composable, wrapped in the app theme.
     */
    private fun ActivityScenario<MainActivity>.show(content: @Composable () -> Unit) =
        onActivity { it.setContent { OfflineWebSearchTheme { content() } } }

    /** Idles first, so work ending on Dispatchers.Main runs. */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); condition() }

    /**
     * Runs two launches: the first creates databases, the second skips.
     */
    @Test fun startupWizard() {
        TestSupport.freshConfig()
        ActivityScenario.launch(MainActivity::class.java).use {
            // Home has a Retry of its own, so the wizard's buttons are looked up in its dialog.
            listOf("Retry", "Create Databases", "Skip").forEach { rule.onNode(hasText(it) and hasAnyAncestor(isDialog())).assertExists() }
            listOf("Home", "Sources", "Options").forEach { rule.onNodeWithText(it).assertExists() }
            rule.onNodeWithText("Create Databases").performClick()
            // The wizard's work ends asynchronously, so the test waits for the config flag.
            waitFor { config.isInitialized() }
            val state = config.activeDatabaseState!!
            assertTrue(state.isSQLite && !state.isReadOnly)
            // The created database has the schema but no entries.
            assertEquals(0L, state.count("linkdatamodel"))
            rule.onNodeWithText("Create Databases").assertDoesNotExist()
        }
        // Removing the saved config together with freshConfig makes the second launch show the
        // wizard again.
        File(context.filesDir, "app_config.json").delete()
        TestSupport.freshConfig()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Skip").performClick()
            waitFor { config.isInitialized() }
            rule.onNodeWithText("Skip").assertDoesNotExist()
            // Skipping leaves no active database and no database at all.
            assertNull(config.activeDatabase)
            assertTrue(config.databases.isEmpty())
        }
    }

    /**
     * Calls the suspend download directly inside runBlocking, without any UI.
     */
    @Test fun downloads() = runBlocking {
        initialized()
        val (dbUrl, zipUrl) = serveDatabases()
        AppConfigManager.saveDatabaseFromInternet(context, dbUrl, null)
        AppConfigManager.saveDatabaseFromInternet(context, zipUrl, null)
        for (url in listOf(dbUrl, zipUrl)) {
            val state = config.databases.getValue(url)
            assertEquals(DatabaseStatus.READY, state.status)
            assertEquals(1L, state.count("linkdatamodel"))
            // Embedded settings: links per page raised to 100, the default view's order.
            val settings = config.dbConfigs.getValue(url)
            assertEquals(Triple(100, false, OrderBy.DATE_CREATED), Triple(settings.linksPerPage, settings.showIcons, settings.orderBy))
        }
        // Neither download may leave temporary or unpacked files in the cache.
        assertTrue(context.cacheDir.listFiles()!!.none { it.name.startsWith("temp_db") || it.name.startsWith("unpacked_db") })

        val missing = server.url("/missing.db")
        // A 404 both throws and records a FAILED state, and both carry the same message.
        val error = runCatching { AppConfigManager.saveDatabaseFromInternet(context, missing, null) }.exceptionOrNull()
        val failed = config.databases.getValue(missing)
        assertEquals(DatabaseStatus.FAILED, failed.status)
        assertTrue(failed.errorMessage!!.contains("404"))
        assertEquals(error!!.message, failed.errorMessage)

        // A new URL takes over the settings and the active selection of the old one.
        AppConfigManager.setActiveDatabase(dbUrl)
        // The setting is changed here so the test can check below that it moves to the new URL.
        AppConfigManager.setDatabaseConfig(dbUrl) { it.copy(entriesVisitAlpha = 0.3f) }
        val oldFile = File(context.filesDir, config.databases.getValue(dbUrl).localFileName)
        server.serve("/c.db", dbBytes(), "application/octet-stream")
        val newUrl = server.url("/c.db")
        // The third argument names the database that the new URL replaces.
        AppConfigManager.saveDatabaseFromInternet(context, newUrl, dbUrl)
        assertEquals(newUrl, config.activeDatabase)
        // The old entry and its local file are both gone.
        assertFalse(config.databases.containsKey(dbUrl) || oldFile.exists())
        assertEquals(0.3f, config.dbConfigs.getValue(newUrl).entriesVisitAlpha)
        assertEquals(DatabaseStatus.READY, config.activeDatabaseState!!.status)
    }

    private fun openDatabases() {
        rule.onNodeWithText("Options").performClick()
        // Scrolled to first, because the Databases item may lie outside the visible part of
        // Options.
        rule.onNodeWithText("Databases").performScrollTo().performClick()
    }

    /**
     * Adds a database through the named button and waits both for READY and for the dialog to
     * close.
     */
    private fun addDatabase(button: String, url: String) {
        rule.onNodeWithText(button).performClick()
        // The dialog's only text field is found by its set-text action.
        rule.onNode(hasSetTextAction()).performTextInput(url)
        rule.onNodeWithText("Add Database").performClick()
        waitFor { config.databases[url]?.status == DatabaseStatus.READY && !shown("Add Database") }
    }

    /** Add by URL, Update (toast, stays READY), the detail's counts, sliders and export, delete. */
    @Test fun addUpdateDetailDelete() {
        initialized()
        val (dbUrl, _) = serveDatabases()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openDatabases()
            addDatabase("Add by URL", dbUrl)
            rule.onNodeWithContentDescription("Update").performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == "Database updated" }
            // The first database added also becomes the active one.
            rule.onNodeWithText("READY (active)").assertExists()

            rule.onNodeWithContentDescription("Properties").performClick()
            // The entry count loads asynchronously, so the test waits for it.
            waitFor { shown("Entries: 1") }
            rule.onNodeWithText("Currently Active Database").assertExists()
            // The sliders come in composition order: visit alpha first, dead alpha second.
            val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(0.25f) }
            sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(0.75f) }
            // The tolerance allows for the slider snapping the value.
            assertEquals(0.25f, config.dbConfigs.getValue(dbUrl).entriesVisitAlpha, 0.01f)
            assertEquals(0.75f, config.dbConfigs.getValue(dbUrl).entriesDeadAlpha, 0.01f)

            // The document picker's answer is a file Uri; the copy holds the database's bytes.
            val file = File(context.filesDir, config.databases.getValue(dbUrl).localFileName)
            val copy = File(context.cacheDir, "copy.db").apply { delete() }
            rule.onNodeWithContentDescription("Export Database").performClick()
            // Robolectric shows no picker, so the test answers the launched intent itself with
            // RESULT_OK and a file Uri.
            scenario.onActivity {
                val shadow = shadowOf(it)
                shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(copy)))
            }
            // The test waits until the earlier update toast is replaced, then checks the new text.
            waitFor { ShadowToast.getTextOfLatestToast() != "Database updated" }
            assertEquals("Database exported", ShadowToast.getTextOfLatestToast())
            // The export copies the local database file byte for byte.
            assertArrayEquals(file.readBytes(), copy.readBytes())
            rule.onNodeWithContentDescription("Back").performClick()

            // The first Delete is the icon, found by its description; the second is the confirm
            // button's text.
            rule.onNodeWithContentDescription("Delete").performClick()
            rule.onNodeWithText("Delete").performClick()
            waitFor { config.databases.isEmpty() }
            assertFalse(file.exists())
            assertNull(config.activeDatabase)
        }
    }

    /** Update of a database with no web address fails, yet it stays READY and usable. */
    @Test fun updateOfCreatedDatabaseKeepsItUsable() {
        initialized()
        ActivityScenario.launch(MainActivity::class.java).use {
            openDatabases()
            // A created database named mine has no web address to update from.
            addDatabase("Create new", "mine")
            rule.onNodeWithContentDescription("Update").performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == "Failed to update database" }
            // The failure message stays visible on the screen.
            rule.onNodeWithText(config.databases.getValue("mine").errorMessage!!).assertExists()
            rule.onNodeWithText("Use").performClick() // enabled for READY only
            waitFor { config.activeDatabase == "mine" }
        }
    }

    /** The preselected dialog lists the served presets; a tap downloads one. */
    @Test fun preselectedDialog() {
        initialized()
        val (dbUrl, zipUrl) = serveDatabases()
        // The presets file lists one URL per line.
        server.serve("/presets.txt", "$dbUrl\n$zipUrl\n", "text/plain")
        // The app reads its presets address from this system property.
        System.setProperty("offlinewebsearch.presetsUrl", server.url("/presets.txt"))
        ActivityScenario.launch(MainActivity::class.java).use {
            openDatabases()
            rule.onNodeWithText("From preselected list").performClick()
            waitFor { shown(zipUrl) }
            rule.onNodeWithText(dbUrl).assertExists()
            // The list shows the file name as well, and tapping that name starts the download.
            rule.onNodeWithText("b.zip").performClick()
            waitFor { config.databases[zipUrl]?.status == DatabaseStatus.READY && !shown("Preselected Databases") }
        }
    }

    /**
     * Counts matching nodes instead of asserting, so it can be polled without throwing.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Composes the preselected screen directly, with presets.txt not yet served, so the first
     * fetch finds nothing.
     */
    @Test fun preselectedList() {
        initialized()
        val (dbUrl, zipUrl) = serveDatabases()
        System.setProperty("offlinewebsearch.presetsUrl", server.url("/presets.txt"))
        var downloaded: String? = null
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.show {
                // The callback starts the refresh itself and records the URL it was given.
                DatabasePreselectedListScreen(onDownloaded = {
                    AppConfigManager.refreshDatabaseInBackground(context, it)
                    downloaded = it
                }, onBack = {})
            }
            waitFor { shown("No preset databases found") }
            server.serve("/presets.txt", "$dbUrl\n$zipUrl\n", "text/plain")
            // Refresh fetches the list again, now that it is served.
            rule.onNodeWithContentDescription("Refresh").performClick()
            waitFor { shown(zipUrl) }
            rule.onNodeWithText(dbUrl).assertExists()
            rule.onNodeWithText("b.zip").performClick()
            waitFor { downloaded == zipUrl }
            waitFor { config.databases[zipUrl]?.status == DatabaseStatus.READY }
            rule.onNodeWithText("Saved").assertExists()
            // The zip was requested exactly once, so the tap and the refresh did not download it
            // twice.
            assertEquals(1, server.requests["/b.zip"])
            assertEquals(1L, config.databases.getValue(zipUrl).count("linkdatamodel"))
        }
    }
}
