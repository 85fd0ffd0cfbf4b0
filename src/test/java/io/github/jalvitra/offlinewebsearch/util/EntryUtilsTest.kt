/*
 * Checks EntryUtils rules on one entry aged 18: dead once date_dead_since is set, restricted when
 * the allowed age is below the entry's, display titles that are hidden or fall back to the link,
 * and short count formatting.
 */
package io.github.jalvitra.offlinewebsearch.util

import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntryUtilsTest {
    @Test fun listRules() {
        val entry = Entry(link = "https://a.test/1", title = "Title", age = 18)
        assertFalse(EntryUtils.isDead(entry))
        assertTrue(EntryUtils.isDead(entry.copy(date_dead_since = "2024-01-01T00:00:00Z")))
        // An allowed age of 17 is below the entry's 18, so the entry is restricted; at 18 it is
        // not.
        assertTrue(EntryUtils.isRestricted(entry, 17))
        assertFalse(EntryUtils.isRestricted(entry, 18))
        assertEquals("xXx", EntryUtils.getDisplayTitle(entry, 0))
        assertEquals("Title", EntryUtils.getDisplayTitle(entry, 18))
        // A blank title falls back to the link.
        assertEquals("https://a.test/1", EntryUtils.getDisplayTitle(entry.copy(title = " "), 18))
        // 999_999 gives 999.9K, not 1000.0K, so the decimal is cut off rather than rounded; 1234
        // gives 1.2K either way.
        assertEquals(listOf("999", "1.2K", "1.5M", "999.9K"), listOf(999, 1234, 1_500_000, 999_999).map(EntryUtils::formatCount))
    }
}
