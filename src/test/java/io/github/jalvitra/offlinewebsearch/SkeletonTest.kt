package io.github.jalvitra.offlinewebsearch

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import io.github.jalvitra.offlinewebsearch.TestSupport.count
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkeletonTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun starts() {
        rule.onNodeWithText("Home").assertExists()
        val state = TestSupport.activeDatabase()
        assertEquals(0L, state.count("linkdatamodel"))
    }
}
