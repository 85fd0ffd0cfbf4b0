package io.github.jalvitra.offlinewebsearch

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import io.github.jalvitra.offlinewebsearch.TestSupport.count
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkeletonTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun starts() {
        val state = TestSupport.activeDatabase()
        assertEquals(0L, state.count("linkdatamodel"))
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Home").assertExists()
            assertEquals("test.db", AppConfigManager.config.value.activeDatabase)
        }
    }
}
